package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import top.comunicazione.player.core.Etichette

// Restart lambdas for FuocoIniziale (classId 0) and EtichettaTessera (classId 1).
class FocusUiKtLambda22 private constructor(
    private val classId: Int,
    private val target: Any?,
    private val secondArg: Any?,
    private val firstInt: Int,
    private val secondInt: Int,
) : (Any?, Any?) -> Any? {

    /**
     * For FuocoIniziale the two ints hold changed and defaultMask; the restart sets bit 0 on
     * changed.
     */
    constructor(requester: FocusRequester, function: (KeyEvent) -> Boolean, changed: Int, defaultMask: Int) :
        this(0, requester, function, changed, defaultMask)

    /**
     * target and secondArg change type with classId; a mismatched cast throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (classId) {
            0 -> {
                val composer = p1 as Composer
                FuocoIniziale(
                    target as FocusRequester,
                    secondArg as (KeyEvent) -> Boolean,
                    composer,
                    updateChangedFlags(firstInt or 1),
                    secondInt
                )
                Unit
            }
            else -> {
                val composer = p1 as Composer
                EtichettaTessera(
                    target as Etichette.Etichetta,
                    firstInt,
                    secondInt,
                    secondArg as Modifier,
                    composer,
                    updateChangedFlags(1)
                )
                Unit
            }
        }
    }

    /**
     * For EtichettaTessera both ints are real arguments and changed is not kept, so the restart
     * passes only bit 0 as its flags.
     */
    constructor(etichetta: Etichette.Etichetta, firstInt: Int, secondInt: Int, modifier: Modifier, changed: Int) :
        this(1, etichetta, modifier, firstInt, secondInt)
}
