package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Composable content lambda that calls Ordine.CampoInLineaTelefono again with the arguments it
 * captured.
 */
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
    private val ritardo: Long,
    private val changedFlags: Int,
    private val extraFlags: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The incoming changed value is ignored. The lowest bit is set on the captured flags before
     * they pass through updateChangedFlags.
     */
    override fun invoke(composer: Composer?, changed: Int) {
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
            composer,
            updateChangedFlags(changedFlags or 1),
            extraFlags,
        )
    }
}
