package top.comunicazione.player.android

/**
 * Suspending, so it can only be called from a coroutine or suspend function.
 */
private suspend fun tornaIndietro(app: Applicazione) {
    app.navigazione.indietro()
}
