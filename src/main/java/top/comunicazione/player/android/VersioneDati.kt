/*
 * Runs portabilita.giro(true) and ignores any Exception it throws.
 */
package top.comunicazione.player.android

private suspend fun Applicazione.versioneDati() {
    try {
        portabilita.giro(true)
    } catch (e: Exception) {
    }
}
