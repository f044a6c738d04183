/*
 * One Function1 whose body is picked by kind, each branch using the single captured MutableState.
 * Kinds 0, 3, 9, 10, 11 and the fallback write the incoming focus flag, string or coordinates into
 * the state. Kinds 1 and 2 write a size only when it changed. Kinds 4 to 8 only read the state: as
 * a flag, a genre table, a predicate, a map or a callback. A value or state of the wrong type for
 * its kind fails at the cast.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.unit.IntSize

import top.comunicazione.player.core.GeneriTmdb
import top.comunicazione.player.core.HomeStato

// kind selects which of the merged lambda bodies runs on the captured state.
class FocusUiKtExternalSyntheticLambda5(@JvmField val kind: Int, @JvmField val state: MutableState<*>) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        val mutableState = state as MutableState<Any?>
        when (kind) {
            0 -> {
                val focusState = value as FocusState
                mutableState.value = focusState.isFocused
                return Unit
            }
            1 -> {
                val size = value as IntSize
                // A repeated equal size causes no write. The state must already hold an IntSize,
                // or the cast fails.
                if (size != mutableState.value as IntSize) {
                    mutableState.value = size
                }
                return Unit
            }
            2 -> {
                val size = value as IntSize
                if (size != mutableState.value as IntSize) {
                    mutableState.value = size
                }
                return Unit
            }
            3 -> {
                mutableState.value = value as String
                return Unit
            }
            4 -> {
                val configuration = value as SemanticsConfiguration
                // Stores the boolean state under SpostamentoNome for semantics readers.
                configuration.set(SpostamentoNome, mutableState.value as Boolean)
                return Unit
            }
            5 -> {
                val id = value as Int
                // A null state returns null before any search. Otherwise the id gets a g prefix,
                // so 28 matches the row whose id is g28; no match also returns null.
                val righe = mutableState.value as GeneriTmdb.Righe? ?: return null
                val genere = righe.righe.firstOrNull { it.id == "g$id" }
                return genere?.nome
            }
            6 -> {
                val text = value as String
                return (mutableState.value as (String) -> Boolean).invoke(text)
            }
            7 -> {
                val id = value as String
                // Returns null both for an absent id and for an id mapped to null.
                return (mutableState.value as Map<String, String?>)[id]
            }
            8 -> {
                val voce = value as HomeStato.Voce
                (mutableState.value as (HomeStato.Voce) -> Unit).invoke(voce)
                return Unit
            }
            9 -> {
                mutableState.value = value as String
                return Unit
            }
            10 -> {
                mutableState.value = value as String
                return Unit
            }
            11 -> {
                mutableState.value = value as LayoutCoordinates
                return Unit
            }
            else -> {
                // Unlike kind 0, which reads isFocused, the fallback stores hasFocus, which is
                // also true while a child holds focus.
                val focusState = value as FocusState
                mutableState.value = focusState.hasFocus
                return Unit
            }
        }
    }
}
