package top.comunicazione.player.android

/** Aggiorna la configurazione, imposta la privacy se serve e prova il rinnovo. */
suspend fun aggiornaApplicazione(app: Applicazione) {
    // This runs outside the try, so a failed refresh propagates to the caller and skips both later
    // steps.
    app.config.refresh(false)
    if (app.privacy.serveRichiesta()) app.assegnaPrivacy("on")
    try {
        app.rinnovo.prova() // errori ignorati
    } catch (_: Exception) {}
}
