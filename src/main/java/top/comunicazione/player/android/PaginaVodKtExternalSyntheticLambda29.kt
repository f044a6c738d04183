/*
 * Reacts to a tap on an OSD button. Each branch logs the tap through applicazione.azione with a
 * tag and passes the button and the current wall-clock time to osd.toccaPulsante. It then copies
 * osd.visibile into the osdVisibile state and has the osdTick counter bumped to force a redraw.
 * The variante field only changes the log tag and who bumps the counter, and variants 0 and 2
 * behave identically.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Osd

// Gestore dei tocchi sui pulsanti dell'OSD, condiviso da più pagine (scelta tramite variante)
class PaginaVodKtExternalSyntheticLambda29(
    @JvmField val applicazione: Applicazione,
    @JvmField val osd: Osd,
    @JvmField val osdVisibile: MutableState<Boolean>,
    @JvmField val osdTick: MutableIntState,
    @JvmField val variante: Int,
) : (Osd.Pulsante) -> Unit {

    override fun invoke(pulsante: Osd.Pulsante) {
        when (variante) {
            0 -> {
                applicazione.azione("player", "tap osd " + pulsante.name)
                osd.toccaPulsante(pulsante, System.currentTimeMillis())
                val visibile = osd.visibile
                osdVisibile.value = visibile
                // Incrementing the counter gives Compose a changed value, so readers of osdTick
                // redraw even when visibility stayed the same.
                osdTick.intValue = osdTick.intValue + 1
            }
            1 -> {
                applicazione.azione("live", "tap osd " + pulsante.name)
                osd.toccaPulsante(pulsante, System.currentTimeMillis())
                val visibile = osd.visibile
                osdVisibile.value = visibile
                paginaLiveRidisegna(osdTick)
            }
            2 -> {
                applicazione.azione("player", "tap osd " + pulsante.name)
                osd.toccaPulsante(pulsante, System.currentTimeMillis())
                val visibile = osd.visibile
                osdVisibile.value = visibile
                osdTick.intValue = osdTick.intValue + 1
            }
            else -> {
                // Any variante other than 0, 1 or 2 lands here, and the counter is handed to
                // Ordine.Xxxridisegna.
                applicazione.azione("xxx", "tap osd " + pulsante.name)
                osd.toccaPulsante(pulsante, System.currentTimeMillis())
                val visibile = osd.visibile
                osdVisibile.value = visibile
                Ordine.Xxxridisegna(osdTick)
            }
        }
    }
}
