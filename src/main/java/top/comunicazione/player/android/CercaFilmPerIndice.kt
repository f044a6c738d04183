/*
 * Looks up a film by the given index through the app's catalog.
 */
package top.comunicazione.player.android

private suspend fun cercaFilmPerIndice(chi: String, app: Applicazione) =
    app.xxxCatalogo.filmPerIndice(chi)
