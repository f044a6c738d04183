/*
 * Captures the arguments for Ordine.TastieraInLinea, including the activity it needs, and calls it
 * when invoked as a composable, so the content can be stored and run later in composition.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

class TastieraInLineaContent(
    private val activity: MainActivity,
    private val testo: String,
    private val etichetta: String,
    private val lunghezza: Int,
    private val abilitato: Boolean,
    private val suggerimento: String,
    private val onValoreCambiato: (String) -> String,
    private val onConferma: (String) -> Unit,
    private val onAnnulla: () -> Unit,
    private val onSuccessivo: (String) -> Unit,
    private val changedFlags: Int,
    private val extraFlags: Int,
) {
    @Composable
    operator fun invoke() {
        // The values are fixed at construction, so new text or callbacks need a new instance.
        Ordine.TastieraInLinea(
            activity,
            testo,
            etichetta,
            lunghezza,
            abilitato,
            suggerimento,
            onValoreCambiato,
            onConferma,
            onAnnulla,
            onSuccessivo,
        )
    }
}
