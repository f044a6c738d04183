package top.comunicazione.player.android

/**
 * Suspending wrapper around the app's back navigation, so it must be called from a coroutine.
 */
private suspend fun tornaIndietro(app: Applicazione) {
    app.navigazione.indietro()
}
