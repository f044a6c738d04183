package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.Osd

// Corpo del blocco osdVisibile: ticker di 250ms con l'ora dell'orologio; quando l'OSD non è più
// visibile azzera lo stato e si ferma.
internal suspend fun aggiornaOsdVisibilita(
    osd: Osd,
    app: Applicazione,
    osdVisibile: MutableState<Boolean>
) {
    // If the OSD starts hidden, no ticker is started.
    if (!osdVisibile.value) return
    while (true) {
        delay(250)
        osd.aggiorna(app.orologio.ora(), true)
        if (!osd.visibile) {
            osdVisibile.value = false
        }
        // This also stops the loop when osdVisibile was cleared elsewhere during the delay, after
        // one last update.
        if (!osdVisibile.value) break
    }
}
