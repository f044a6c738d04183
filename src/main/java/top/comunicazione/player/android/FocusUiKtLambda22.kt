/*
 * Stores one call's arguments and repeats the call to FuocoIniziale or EtichettaTesseraContent on
 * invoke, with the public constructor fixing the selector. The slots mean different things per
 * selector. For 0, target is the FocusRequester and secondArg the suspend function. For 1, target
 * is the label and secondArg the Modifier, and only this branch passes the two ints on.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import top.comunicazione.player.core.Etichette

// Restart lambdas for FuocoIniziale (classId 0) and EtichettaTessera (classId 1).
class FocusUiKtLambda22 private constructor(
    private val classId: Int,
    private val target: Any?,
    private val secondArg: Any?,
    private val firstInt: Int,
    private val secondInt: Int,
) {

    constructor(requester: FocusRequester, function: suspend () -> Unit, changed: Int, defaultMask: Int) :
        this(0, requester, function, changed, defaultMask)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                FuocoIniziale(
                    target as FocusRequester,
                    secondArg as suspend () -> Unit,
                )
            }
            else -> {
                EtichettaTesseraContent(
                    secondArg as Modifier,
                    target as Etichette.Etichetta,
                    firstInt,
                    secondInt,
                )
            }
        }
    }

    /**
     * The modifier is stored in secondArg while firstInt and secondInt keep their slots, which
     * matches the order branch 1 hands them to EtichettaTesseraContent.
     */
    constructor(etichetta: Etichette.Etichetta, firstInt: Int, secondInt: Int, modifier: Modifier, changed: Int) :
        this(1, etichetta, modifier, firstInt, secondInt)
}
