/*
 * Forwards to leggiUserInfo with the same id and returns its result unchanged.
 */
package top.comunicazione.player.android

suspend fun Applicazione.leggiUserInfoConnessione(id: Long) = leggiUserInfo(id)
