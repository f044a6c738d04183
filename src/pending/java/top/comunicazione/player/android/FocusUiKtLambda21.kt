package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import java.io.Serializable

// Restart lambdas for Titolo (classId 0) and RigaTastiScheda (classId 1).
class FocusUiKtLambda21 private constructor(
    private val classId: Int,
    private val value: Serializable,
    private val modifier: Modifier,
    private val intArg: Int,
    private val defaultMask: Int,
) : (Any?, Any?) -> Any? {

    /**
     * For Titolo, changed is kept in intArg and combined with bit 0 on restart.
     */
    constructor(testo: String, modifier: Modifier, changed: Int, defaultMask: Int) :
        this(0, testo, modifier, changed, defaultMask)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (classId) {
            0 -> {
                val composer = p1 as Composer
                // Bit 0 of the changed flags is set so the restarted call runs as forced.
                Titolo(updateChangedFlags(intArg or 1), defaultMask, composer, modifier, value as String)
                Unit
            }
            else -> {
                val composer = p1 as Composer
                RigaTastiScheda(
                    value as ArrayList<*>,
                    intArg,
                    modifier,
                    composer,
                    updateChangedFlags(1),
                    defaultMask
                )
                Unit
            }
        }
    }

    /**
     * Here intArg is RigaTastiScheda's own Int argument and changed is dropped, so the restart
     * passes only bit 0.
     */
    constructor(tasti: ArrayList<*>, intArg: Int, modifier: Modifier, changed: Int, defaultMask: Int) :
        this(1, tasti, modifier, intArg, defaultMask)
}
