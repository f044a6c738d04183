package top.comunicazione.player.android
