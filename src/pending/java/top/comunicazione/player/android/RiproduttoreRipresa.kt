package top.comunicazione.player.android

import top.comunicazione.player.core.ErrorePlayer

/** Dati per riprendere la riproduzione di una sorgente. */
class RiproduttoreRipresa(
    val url: String, val live: Boolean, val daMs: Long, val contenuto: ErrorePlayer.Contenuto?, val chiesta: Boolean,
)
