/*
 * Goes back one step in the app's navigation; suspends until done.
 */
package top.comunicazione.player.android

suspend fun indietroPaginaVisualizzaTutto(app: Applicazione) {
    app.navigazione.indietro()
}
