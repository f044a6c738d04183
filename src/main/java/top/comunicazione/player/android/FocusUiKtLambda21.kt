/*
 * Stores the arguments of one Titolo or RigaTastiScheda call and repeats that call each time
 * invoke runs. The public constructor chosen fixes the selector: text selects 0, a list selects 1.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.io.Serializable

// Restart lambdas for Titolo (classId 0) and RigaTastiScheda (classId 1).
class FocusUiKtLambda21 private constructor(
    private val classId: Int,
    private val value: Serializable,
    private val modifier: Modifier,
    private val intArg: Int,
    private val defaultMask: Int,
) {

    constructor(testo: String, modifier: Modifier, changed: Int, defaultMask: Int) :
        this(0, testo, modifier, changed, defaultMask)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                Titolo(value as String, modifier)
            }
            else -> {
                RigaTastiScheda(
                    value as List<TastoScheda>,
                    intArg,
                    modifier,
                )
            }
        }
    }

    /**
     * The list's elements are not checked here. The cast to List<TastoScheda> is unchecked, so a
     * wrong element fails only when RigaTastiScheda reads it.
     */
    constructor(tasti: ArrayList<*>, intArg: Int, modifier: Modifier, changed: Int, defaultMask: Int) :
        this(1, tasti, modifier, intArg, defaultMask)
}
