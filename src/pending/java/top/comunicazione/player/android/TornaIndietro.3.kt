package top.comunicazione.player.android

private fun tornaIndietro(app: Applicazione) {
    // Only delegates to the navigation stack; no page state is cleared here.
    app.navigazione.indietro()
}
