package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.Osd

private suspend fun aggiornaOsd(
    osd: Osd,
    app: Applicazione,
    riproduttore: Riproduttore,
    osdVisibile: MutableState<Boolean>,
    versione: MutableIntState
) {
    // Finché l'OSD resta visibile lo aggiorna ogni 250 ms; quando l'OSD non è più visibile ne spegne lo stato.
    while (osdVisibile.value) {
        // The wait comes first, so a newly shown OSD gets its first refresh only after 250 ms.
        delay(250)
        // Readers of versione recompose only when aggiorna reports a change.
        if (osd.aggiorna(app.orologio(), !riproduttore.seekInCorso)) versione.intValue++
        if (!osd.visibile) osdVisibile.value = false
    }
}
