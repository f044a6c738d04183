/*
 * Runs a GET with no headers or body on a given connection, forwarding the timeout and end value
 * to esegui.
 */
package top.comunicazione.player.android

import java.net.HttpURLConnection

class HttpAndroidRichiediEntroLavoro(
    private val gradiente: HttpAndroid,
    private val connection: HttpURLConnection,
    private val scadenzaMs: Long,
    private val fine: Long,
) {
    suspend operator fun invoke(): Any = gradiente.esegui(connection, "GET", emptyMap(), null, scadenzaMs, fine)
}
