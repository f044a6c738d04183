/*
 * Issues a GET for u via http.dentro with empty headers and the caller's timeoutMs.
 */
package top.comunicazione.player.android

suspend fun Applicazione.leggiUserInfoRichiesta(u: String, timeoutMs: Long) = http.dentro.richiedi(u, "GET", emptyMap(), null, timeoutMs)
