package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Composable content lambda that calls Ordine.TastieraInLinea again with the arguments it
 * captured.
 */
class TastieraInLineaContent(
    private val activity: MainActivity,
    private val testo: String,
    private val etichetta: String,
    private val lunghezza: Int,
    private val abilitato: Boolean,
    private val suggerimento: String,
    private val onValoreCambiato: (String) -> Unit,
    private val onConferma: (String) -> Unit,
    private val onAnnulla: () -> Unit,
    private val onSuccessivo: (String) -> Unit,
    private val changedFlags: Int,
    private val extraFlags: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The incoming changed value is ignored. The lowest bit is set on the captured flags before
     * they pass through updateChangedFlags.
     */
    override fun invoke(composer: Composer?, changed: Int) {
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
            composer,
            updateChangedFlags(changedFlags or 1),
            extraFlags,
        )
    }
}
