package top.comunicazione.player.android

/** Attività di avvio del tema moderno: sincronizza config, consenso e rinnovo. */
suspend fun modernoStartup(app: Applicazione) {
    app.config.refresh(false)
    // Consent is assigned only when requested, and always before the renewal attempt.
    if (app.privacy.serveRichiesta()) {
        app.assegnaPrivacy("on")
    }
    try {
        app.rinnovo.prova()
    } catch (e: Exception) {
        // un rinnovo fallito non blocca l'avvio
    }
}
