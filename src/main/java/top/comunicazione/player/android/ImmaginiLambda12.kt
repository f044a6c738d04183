/*
 * Runs one of several small actions on a single captured state, chosen by classId. The actions set
 * a flag to true, false or null, run or evaluate a stored lambda, or derive a key from a Fondale.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

private class ImmaginiLambda12(
    private val classId: Int,
    private val state: MutableState<Any?>,
) : Function0<Any?> {
    override fun invoke(): Any? = when (classId) {
        0 ->  {
                // Writes only when the flag is false, so a state that is already true gets no
                // redundant write.
                if (!(state.value as Boolean)) state.value = true
                Unit
            }
        1 ->  {
                state.value = true
                Unit
            }
        2 ->  {
                if (!(state.value as Boolean)) state.value = true
                Unit
            }
        3 ->  {
                state.value = true
                Unit
            }
        4 -> genereDelFondale(state as MutableState<out Fondale?>)?.let { Pair(it.sezione, it.categoria.id) }
        // The key is the id prefixed with s for a series and f otherwise, so a series with id 42
        // gives s42.
        5, 6 -> titoloDelFondale(state as MutableState<out Fondale?>)
            ?.let { (if (it.serie) "s" else "f") + it.id }
        7 ->  {
                state.value = false
                Unit
            }
        8, 9, 10 ->  {
                state.value = null
                Unit
            }
        11 ->  {
                (state.value as () -> Any?)()
                Unit
            }
        12 -> (state.value as () -> Number)().toInt()
        13 ->  {
                state.value = true
                Unit
            }
        else ->  {
                state.value = true
                Unit
            }
    }
}
