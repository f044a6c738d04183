package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.comunicazione.player.core.SchedaSopraStato

/**
 * La scheda moderna aperta sopra la home: il suo stato, i tasti che la home le passa,
 * l'animazione condivisa delle righe, le immagini del rigo e [suChiusa], chiamata a chiusura finita.
 */
internal class SchedaSopra(
    val stato: SchedaSopraStato,
    val tasti: MutableState<((KeyEvent) -> Boolean)?>,
    val anim: SchedaSopraAnimazione,
    val immagini: ImmaginiRigo,
    val suChiusa: () -> Unit,
)

/** Le righe sotto la scheda sopra: [righe] sale a 1 mentre una scheda sopra è aperta. */
class SchedaSopraAnimazione(iniziale: Float) {
    val righe = Animatable(iniziale)

    /** Vero mentre la scheda sopra entra o esce. */
    var inMovimento by mutableStateOf(false)

    /** Vero mentre la scheda copre l'immagine grande della home (che intanto si nasconde). */
    var sopra by mutableStateOf(false)

    suspend fun aggiorna(aperta: Boolean) = corsaSopra(righe, if (aperta) 1f else 0f)
}
