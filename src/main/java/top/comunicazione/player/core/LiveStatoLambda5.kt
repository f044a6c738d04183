package top.comunicazione.player.core
