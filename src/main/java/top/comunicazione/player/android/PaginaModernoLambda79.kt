/*
 * Serves as one single-argument callback whose behaviour is picked by classId, with primo and
 * secondo as the shared state it reads or writes. Branches 0 and 2 return one of the two stored
 * callbacks without calling it. Branch 1 forwards an Int at most once behind a flag. Branch 3 adds
 * a drag to a clamped value. The last branch turns two numbers into a vertical offset.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class PaginaModernoLambda79(
    private val classId: Int,
    private val primo: MutableState<Any?>,
    private val secondo: MutableState<Any?>,
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? {
        when (classId) {
            0 -> {
                val it = p0 as String
                return if (it == "series") {
                    primo.value as Function1<String?, Unit>
                } else {
                    secondo.value as Function1<String?, Unit>
                }
            }
            1 -> {
                val delta = p0 as Int
                val onPrecedente = secondo
                val locked = primo
                // primo is set before the callback runs and this method never clears it, so only
                // the first call forwards its delta.
                if (!(locked.value as Boolean)) {
                    locked.value = true
                    (onPrecedente.value as Function1<Int?, Unit>).invoke(delta)
                }
                return Unit
            }
            2 -> {
                val it = p0 as String
                return if (it == "series") {
                    primo.value as Function1<String?, Unit>
                } else {
                    secondo.value as Function1<String?, Unit>
                }
            }
            3 -> {
                val delta = p0 as Float
                val trasciniamo = primo
                // The delta is negated: value 10, delta 4 and bound 8 give 6, while delta -5 gives
                // 15, which is clamped to 8.
                trasciniamo.value = ((trasciniamo.value as Number).toFloat() + (-delta))
                    .coerceIn(0f, (secondo.value as Number).toFloat())
                return Unit
            }
            else -> {
                p0 as Density
                val mostraSeparatori = primo
                val bloccaScroll = secondo
                // Example: 12.6 minus 2.0 gives 10.6, which rounds to an offset of (0, 11).
                val y = (mostraSeparatori.value as Number).toFloat() - (bloccaScroll.value as Number).toFloat()
                return IntOffset(0, y.roundToInt())
            }
        }
    }
}
