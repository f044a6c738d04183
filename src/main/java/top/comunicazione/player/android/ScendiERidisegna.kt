package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.Prestazioni

// Se la guida sta scendendo, attende un poco (più a lungo con prestazioni piene), poi chiude la
// discesa e ridisegna la pagina.
internal suspend fun scendiERidisegna(comp: GuidaComportamento, versione: MutableIntState) {
    if (comp.scendendo) {
        // Waits 350 ms with full performance and 150 ms otherwise, then redraws only after scesa()
        // closes the descent.
        delay(if (Prestazioni.getPiene()) 350L else 150L)
        comp.scesa()
        versione.intValue++
    }
}
