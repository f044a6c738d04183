package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.SalvaPosizione

/**
 * Rilascia il riproduttore all'uscita dalla schermata. Con classId 0 (live) azzera
 * anche anteprima, canale in visione e flusso aperto; altrimenti (VOD) salva prima
 * la posizione d'uscita.
 */
internal class PaginaLiveDisposeRiproduttore(
    private val activity: MainActivity,
    private val riproduttore: Riproduttore,
    private val stato: Any,
    private val app: Applicazione,
    private val classId: Int,
) : DisposableEffectResult {
    override fun dispose() {
        if (classId == 0) {
            activity.suTasto = null
            riproduttore.rilascia()
            (stato as LiveStato).inAnteprima = null
            app.canaleInVisione = null
            app.flussoLiveAperto = null
            return
        }
        // Any other classId requires a SalvaPosizione. The exit is saved before rilascia.
        Ordine.PaginaPlayerVodSalvaUscita(riproduttore, stato as SalvaPosizione, app)
        activity.suTasto = null
        riproduttore.rilascia()
    }
}
