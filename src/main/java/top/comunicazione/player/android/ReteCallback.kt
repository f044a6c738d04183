package top.comunicazione.player.android

import top.comunicazione.player.core.Risposta

/** Chiamata json sul path dell'app: Content-Type json se c'e' un corpo, poi il segreto. Suspend: usa fetch(). */
suspend fun Applicazione.reteCallbackJson(path: String, metodo: String, corpo: String?): Risposta =
    domini.fetch(domini.appPath() + path, metodo, (if (corpo == null) emptyMap() else mapOf("Content-Type" to "application/json")) + segretoHeader(), corpo, oltre200 = setOf(400, 403, 404, 410, 429))

/** Chiamata sul path dell'app con il solo segreto negli header. Suspend: usa fetch(). */
suspend fun Applicazione.reteCallbackPlain(path: String, metodo: String, corpo: String?): Risposta =
    domini.fetch(domini.appPath() + path, metodo, segretoHeader(), corpo, oltre200 = setOf(400, 403, 404, 410, 429))
