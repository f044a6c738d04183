package top.comunicazione.player.core

import top.comunicazione.player.android.Applicazione

/** Un GET con il client HTTP dell'app, entro [timeoutMs]. */
suspend fun Vod.Companion.richiedi(http: Applicazione.ReteUnica, url: String, timeoutMs: Long = 120_000L): Risposta =
    http.dentro.richiedi(url, "GET", emptyMap(), null, timeoutMs)
