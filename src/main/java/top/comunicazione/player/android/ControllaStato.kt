/*
 * Runs telemetria.verificaBlocco, ignoring any Exception it throws.
 */
package top.comunicazione.player.android

suspend fun Applicazione.controllaStato() {
    try {
        telemetria.verificaBlocco()
    } catch (_: Exception) {}
}
