package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.Prestazioni

/**
 * Returns at once, without waiting, unless scendendo was already set.
 */
internal suspend fun xxxLambda8(comp: GuidaComportamento, versione: MutableIntState) {
    // Scesa dell'anteprima: attesa più lunga con le prestazioni piene,
    // poi scesa e ridisegno.
    if (comp.scendendo) {
        // 350 ms with full performance, 150 ms otherwise.
        delay(if (Prestazioni.piene) 350L else 150L)
        comp.scesa()
        Ordine.Xxxridisegna(versione)
    }
}
