package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.Osd

internal suspend fun xxxLambda6(osd: Osd, app: Applicazione, osdVisibile: MutableState<Boolean>) {
    // Finché l'OSD è visibile lo si aggiorna ogni 250 ms; quando si spegne
    // lo stato torna falso.
    var spenta = false
    // Also exits if something else clears osdVisibile, noticed only after the current 250 ms wait.
    while (!spenta && osdVisibile.value) {
        delay(250)
        osd.aggiorna(System.currentTimeMillis(), true)
        if (!osd.visibile) {
            spenta = true
            osdVisibile.value = false
        }
    }
}
