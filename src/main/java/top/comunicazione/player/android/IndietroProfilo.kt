/*
 * Navigates back one step through the app's navigation.
 */
package top.comunicazione.player.android

internal suspend fun indietroProfilo(app: Applicazione) {
    app.navigazione.indietro()
}
