package top.comunicazione.player.android

/**
 * Suspending, so it can only be called from a coroutine or suspend function.
 */
private suspend fun tornaIndietro(app: Applicazione) {
    // Only delegates to the navigation stack; no page state is cleared here.
    app.navigazione.indietro()
}
