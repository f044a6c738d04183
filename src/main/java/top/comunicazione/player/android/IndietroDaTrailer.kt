package top.comunicazione.player.android

/** Torna indietro dalla pagina del trailer. */
suspend fun indietroDaTrailer(app: Applicazione) {
    // This only goes back; unlike the fallback, it sends nothing to the probe.
    app.navigazione.indietro()
}
