/*
 * Receives a yes/no dialog answer: it always dismisses the dialog by clearing the shared state,
 * runs onConferma only when the answer is true, then calls the live page's redraw helper (variant
 * 0) or the archive page's (any other value).
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState

class PaginaLiveKtExternalSyntheticLambda27(
    @JvmField val onConferma: () -> Unit,
    @JvmField val dialogo: MutableState<Any?>,
    @JvmField val ridisegna: MutableIntState,
    // selects which of the merged actions runs
    @JvmField val variante: Int
) : Function1<Boolean, Unit> {

    override fun invoke(p1: Boolean) {
        val ok = p1
        when (variante) {
            0 -> {
                // Clearing comes first, so the dialog stays closed even if onConferma throws.
                dialogo.value = null
                if (ok) {
                    onConferma.invoke()
                }
                paginaLiveRidisegna(ridisegna)
            }
            else -> {
                dialogo.value = null
                if (ok) {
                    onConferma.invoke()
                }
                Ordine.`PaginaArchivio$ridisegna`(ridisegna)
            }
        }
    }
}
