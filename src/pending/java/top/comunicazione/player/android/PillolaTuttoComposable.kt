/*
 * Keeps selezionato, totale, indice and onClick, and calls PillolaTutto with them and the given
 * composer when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.functions.Function2

private class PillolaTuttoComposable(
    private val selezionato: Int,
    private val totale: Int,
    private val indice: Boolean,
    private val onClick: () -> Unit,
    // Passed by the caller but not used.
    other: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // The flags come from the constant 1 on every call, not from changed.
        PillolaTutto(
            selezionato,
            totale,
            indice,
            onClick,
            composer,
            Updater.updateChangedFlags(1),
        )
    }
}
