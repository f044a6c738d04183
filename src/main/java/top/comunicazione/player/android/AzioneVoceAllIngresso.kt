package top.comunicazione.player.android

// Avvia la ricerca vocale richiesta all'ingresso nella pagina, una sola volta.
fun azioneVoceAllIngresso(app: Applicazione, microfono: Boolean, ascolta: () -> Unit) {
    if (app.cercaVoceAllIngresso) {
        // Cleared first, so the request is used up even without a microphone.
        app.cercaVoceAllIngresso = false
        if (microfono) {
            app.azione("ricerca", "voce"); ascolta()
        } else app.azione("ricerca", "voce non disponibile")
    }
}
