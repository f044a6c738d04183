/*
 * A no-argument function whose kind picks one of four bodies over the captured target and flag,
 * each casting target to what that body expects.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap

// kind selects which of the merged lambda bodies runs on the captured values.
class FocusUiKtExternalSyntheticLambda7(
    @JvmField val target: Any?,
    @JvmField val flag: Boolean,
    @JvmField val kind: Int,
) : Function0<Any?> {

    /**
     * Builds the same fields, with flag given before target.
     */
    constructor(flag: Boolean, target: Any?, kind: Int) : this(target, flag, kind)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Kind 0 calls target only when flag is false.
                if (!flag) {
                    (target as Function0<*>).invoke()
                }
                return Unit
            }
            1 -> {
                (target as SchedaSopraAnimazione).sopra = flag
                return Unit
            }
            2 -> {
                val map = target as SnapshotStateMap<*, *>
                // An empty map leaves xxxNota unchanged. Otherwise it becomes true only when flag
                // is false and at least one value is true.
                if (!map.isEmpty()) {
                    MenuLaterale.xxxNota = !flag && map.values.any { it as Boolean }
                }
                return Unit
            }
            else -> {
                // Every kind above 2 returns -1 when flag is set, otherwise the state's current
                // int.
                return if (flag) -1 else (target as MutableIntState).intValue
            }
        }
    }
}
