package top.comunicazione.player.android

/**
 * Suspending wrapper around the app's back navigation, so it must be called from a coroutine.
 * Suspending, so it can only be called from a coroutine or suspend function.
 */
private suspend fun tornaIndietro(app: Applicazione) {
    // Only delegates to the navigation stack; no page state is cleared here.
    app.navigazione.indietro()
}
