/*
 * Holds two untyped operands, an Int and classId, and offers two call forms. The composable
 * invoke() draws a video view, the recordings dialogs or a QR image, and invoke(p1, p2) feeds a
 * keyboard touch into text state.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.TastieraStato

/**
 * Action chosen by classId. Branches 0 to 2 are composable; branch 3 takes two Ints.
 */
class PlayerLambda11(
    val first: Any,
    val second: Any,
    val value: Int,
    val classId: Int
) : (Any, Any) -> Any? {

    constructor(text: String, modifier: Modifier, value: Int, changed: Int) :
        this(first = text, second = modifier, value = value, classId = 2)

    /**
     * maxList is stored as value and caps the text length.
     */
    constructor(tastiera: TastieraStato, maxList: Int, stato: MutableState<String>) :
        this(tastiera, stato, maxList, 3)

    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                VistaVideo(
                    first as Riproduttore,
                    second as Modifier,
                )
            }
            1 -> {
                Ordine.RegistrazioniDialoghi(
                    first as Applicazione,
                    second as Registrazioni,
                )
            }
            else -> {
                // Any id other than 0 and 1 draws the QR, using value as its first argument.
                DisegnoQr(
                    value,
                    second as Modifier,
                    first as String
                )
            }
        }
    }

    override fun invoke(p1: Any, p2: Any): Any? {
        return when (classId) {
            else -> {
                val stato = first as TastieraStato
                // Both arguments must be Ints. The edited text is then truncated to value
                // characters, so with value 4 'abcdef' becomes 'abcd'.
                stato.tocca(p1 as Int, p2 as Int)
                @Suppress("UNCHECKED_CAST")
                val s = second as MutableState<String>
                s.value = stato.applica(s.value).take(value)
                Unit
            }
        }
    }
}
