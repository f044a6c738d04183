/*
 * Polls the OSD every quarter second while it stays visible, bumping versione on reported changes
 * and clearing osdVisibile once the OSD hides itself, which ends the loop.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.Osd

internal suspend fun aggiornaOsdVod(
    osd: Osd,
    app: Applicazione,
    riproduttore: Riproduttore,
    osdVisibile: MutableState<Boolean>,
    versione: MutableIntState
) {
    while (osdVisibile.value) {
        // Ogni 250 ms aggiorna l'OSD; la versione cresce solo se qualcosa è cambiato.
        delay(250)
        // The refresh is told whether a seek is running.
        val siAggiornato = osd.aggiorna(app.orologio(), !riproduttore.seekInCorso)
        if (siAggiornato) versione.intValue++
        if (!osd.visibile) osdVisibile.value = false
    }
}
