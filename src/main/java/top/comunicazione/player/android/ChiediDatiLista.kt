/*
 * Calls portabilita.giro(true) and discards any Exception it throws.
 */
package top.comunicazione.player.android

suspend fun Applicazione.chiediDatiLista() {
    try { portabilita.giro(true) } catch (_: Exception) {}
}
