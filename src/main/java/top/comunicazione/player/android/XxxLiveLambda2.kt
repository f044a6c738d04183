/*
 * Re-invokes one of three list composables with the captured value, selected and enabled flags, an
 * extra argument and the current composer. Kind 0 draws a RigaXxxLive channel row with a click
 * callback, and kind 1 draws an Ordine.TesseraCanale tile for a Titolo. Any other kind, including
 * the 2 set by the secondary constructor, draws an Ordine.PulsanteScheda for a String label.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Titolo

class XxxLiveLambda2(
    private val value: Any,
    private val selected: Boolean,
    private val enabled: Boolean,
    private val extra: Any,
    changed: Int,
    private val kind: Int,
) {

    /**
     * Moves the modifier into the extra slot and fixes kind at 2, so objects built this way always
     * take the PulsanteScheda branch.
     */
    constructor(value: String, selected: Boolean, modifier: Modifier, enabled: Boolean, changed: Int) :
        this(value, selected, enabled, modifier, changed, 2)

    @Composable
    operator fun invoke() {
        if (kind == 0) {
    // The changed constructor argument is not stored and plays no part.
    val function = extra as Function0<*>
    RigaXxxLive(
        value as Canale, selected, enabled,
    ) { function() }
} else if (kind == 1) {
    val modifier = extra as Modifier
    Ordine.TesseraCanale(
        value as Titolo, selected, enabled,
        modifier,
    )
} else {
    val modifier = extra as Modifier
    Ordine.PulsanteScheda(
        value as String, selected, modifier, enabled,
    )
}
    }
}
