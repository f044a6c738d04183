/*
 * Delegates to app.navigazione.indietro() and suspends until that call returns.
 */
package top.comunicazione.player.android

private suspend fun indietroNavigazione(app: Applicazione) {
    app.navigazione.indietro()
}
