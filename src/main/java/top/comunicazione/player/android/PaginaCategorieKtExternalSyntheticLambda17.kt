/*
 * Packs several small callbacks into one function object. The constructor's tipo picks the branch
 * in invoke, flag picks between two variants inside that branch, and valore must have the type
 * that branch casts it to, or the call fails with a ClassCastException.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.IntOffset
import top.comunicazione.player.core.CercaTradizionale

// tipo sceglie quale funzione svolge l'istanza: 0 e 1 tag di test, 2 scostamento, 3 filtro della sezione
class PaginaCategorieKtExternalSyntheticLambda17(
    val flag: Boolean,
    val valore: Any,
    val tipo: Int,
) : (Any?) -> Any? {

    /**
     * Fixes tipo at 3, so a section filter can be built from just the section and the flag.
     */
    constructor(sezione: CercaTradizionale.Sezione, flag: Boolean) : this(flag, sezione, 3)

    override fun invoke(o: Any?): Any? {
        when (tipo) {
            0 -> {
                val configuration = o as SemanticsConfiguration
                // Every focused section shares one fixed tag. Any other section is tagged from the
                // first element of its pair; for example, a pair whose first element is "film"
                // gives "sezione-film".
                configuration.testTag = if (flag) "sezione-fuoco" else "sezione-" + (valore as Pair<*, *>).first
                return Unit
            }
            1 -> {
                val configuration = o as SemanticsConfiguration
                configuration.testTag = if (flag) "avatar-fuoco" else "avatar-" + (valore as Avatar.Voce).chiave
                return Unit
            }
            2 -> {
                // The unary minus applies before the division, and integer division truncates
                // toward zero. A state value of 40 gives IntOffset(0, -20), a value of 41 also
                // gives -20, and flag false gives no shift.
                return IntOffset(0, if (flag) -((valore as MutableState<*>).value as Number).toInt() / 2 else 0)
            }
            else -> {
                val s = o as String
                val sezione = valore as CercaTradizionale.Sezione
                // Keeps s only if grezzo accepts it and then either s is not in adulte, or flag is
                // set and s is in idXxx.
                return sezione.grezzo(s) as Boolean && (s !in sezione.adulte || flag && s in sezione.idXxx)
            }
        }
    }
}
