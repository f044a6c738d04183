/*
 * Forwards the sheet section name to app.sappiCategorie from a suspending function.
 */
package top.comunicazione.player.android

internal suspend fun caricaSezioneScheda(app: Applicazione, sezioneScheda: String) {
    app.sappiCategorie(sezioneScheda)
}
