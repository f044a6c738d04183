/*
 * Maps a pointer's x position across the width held in larghezza to a time within durata, seeks
 * riproduttore there and then increments contatore.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class CreaProfiloSeekLambda(
    private val riproduttore: Riproduttore,
    private val durata: Long,
    private val larghezza: MutableState<Number>,
    private val contatore: MutableState<Number>
) : Function2<PointerInputChange, Float, Unit> {
    override operator fun invoke(change: PointerInputChange, spostamento: Float) {
        val durataDecimale = durata.toFloat()
        
        val posizione = change.position.x
        val larghezzaTotale = larghezza.value.toFloat()
        
        val frazione = (posizione / larghezzaTotale)
            .coerceIn(0.0f, 1.0f)
        
        // For example, x=100 on width 400 gives 0.25 after clamping to 0..1, so with durata 60000
        // it seeks to 15000; the product is truncated.
        val tempoCercato = (frazione * durataDecimale).toLong()
        
        riproduttore.vaiA(tempoCercato)
        
        contatore.value = (contatore.value.toInt() + 1)
    }
}
