/*
 * Holds the arguments for Ordine.CampoInLineaTelefono and replays them when invoked as a
 * composable, so the call can be stored as a value and run later inside composition.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class CampoInLineaTelefonoContent(
    private val testo: String,
    private val etichetta: String,
    private val lunghezza: Int,
    private val minimo: Int,
    private val tipoInput: Int,
    private val abilitato: Boolean,
    private val obbligatorio: Boolean,
    private val suggerimento: String,
    private val onCambio: (String) -> Unit,
    private val onConferma: () -> Unit,
    private val ritardo: Color,
    private val changedFlags: Int,
    private val extraFlags: Int,
) {
    @Composable
    operator fun invoke() {
        // The values are fixed at construction, so showing different text or callbacks needs a new
        // instance.
        Ordine.CampoInLineaTelefono(
            testo,
            etichetta,
            lunghezza,
            minimo,
            tipoInput,
            abilitato,
            obbligatorio,
            suggerimento,
            onCambio,
            onConferma,
            ritardo,
        )
    }
}
