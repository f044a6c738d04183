package top.comunicazione.player.android

import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.LiveStato

// Ingresso diretto su un canale: passa dal controllo PIN del canale, poi registra l'azione.
internal suspend fun ingressoDirettoLive(stato: LiveStato, canale: Canale, app: Applicazione) {
    try {
        stato.conPinCanale(canale) { stato.anteprima(canale, true) }
        // Logged only after the PIN check and the preview return without throwing; otherwise only
        // the exception's class name is logged.
        app.azione("live", "ingresso diretto ${canale.streamId}")
    } catch (e: Exception) {
        app.azione("live", "ingresso diretto fallito ${e.javaClass.simpleName}")
    }
}
