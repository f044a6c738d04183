/*
 * Performs one fixed action on a single MutableState when called. Depending on classId, it reads
 * the value and casts it to a list, Boolean or Number; or it writes false, true, null or an empty
 * set; or it calls a function stored in the state. Writers return Unit, and readers return the
 * value read or derived from it. Because the state is typed Any?, every cast is checked only at
 * call time.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

// Reads or updates a single state, depending on classId.
class PaginaVodKtExternalSyntheticLambda1(
    private val classId: Int,
    private val state: MutableState<Any?>
) : Function0<Any?> {

    override fun invoke(): Any? {
        val unit = Unit
        return when (classId) {
            // A value that is not a List throws ClassCastException here; the same holds for every
            // cast below, including the Boolean casts for 6 and 7.
            0 -> state.value as List<*>
            1 -> {
                state.value = false
                unit
            }
            2 -> {
                state.value = true
                unit
            }
            3 -> {
                state.value = true
                unit
            }
            4 -> {
                state.value = false
                unit
            }
            5 -> {
                state.value = false
                unit
            }
            6 -> state.value as Boolean
            7 -> state.value as Boolean
            8 -> {
                val key = FirmaStatoHome
                state.value = false
                unit
            }
            // The state holds a no-argument function; it is called and its result is discarded, so
            // this branch returns Unit.
            9 -> {
                val key = FirmaStatoHome
                (state.value as Function0<*>).invoke()
                unit
            }
            10 -> {
                state.value = false
                unit
            }
            11 -> {
                state.value = null
                unit
            }
            // Returns the list's element count rather than the list itself, for example 3 for a
            // three-entry list.
            12 -> (state.value as List<*>).size
            13 -> {
                state.value = null
                unit
            }
            14 -> {
                state.value = false
                unit
            }
            15 -> (state.value as List<*>).size
            16 -> {
                state.value = null
                unit
            }
            17 -> {
                state.value = null
                unit
            }
            18 -> {
                state.value = false
                unit
            }
            19 -> {
                state.value = false
                unit
            }
            20 -> {
                state.value = true
                unit
            }
            21 -> {
                state.value = true
                unit
            }
            22 -> {
                state.value = false
                unit
            }
            // The state is passed on, re-typed as MutableState<Boolean>, and whatever XxxisAperto
            // returns becomes the result.
            23 -> Ordine.XxxisAperto(state as MutableState<Boolean>)
            24 -> Ordine.XxxisAperto(state as MutableState<Boolean>)
            25 -> {
                val set = emptySet<Any?>()
                val key = AlfaRighe
                state.value = set
                unit
            }
            // Returns the stored number as a Float, so an Int 5 becomes 5.0f.
            26 -> {
                val key = AlfaRighe
                (state.value as Number).toFloat()
            }
            27 -> {
                state.value = true
                unit
            }
            28 -> {
                state.value = false
                unit
            }
            else -> {
                state.value = true
                unit
            }
        }
    }
}
