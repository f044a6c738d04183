/*
 * Two function objects each hold the arguments of one composable call, RigaGeneri or
 * ImpostazioniDueColonne. When invoked with a composer, each makes that call, passing on the
 * composer it receives and a flags value built through Updater.updateChangedFlags.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.GraficaCategorieStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

private class PaginaModernoComposableAction(
    private val riga: RigheHome.Riga,
    private val indice: Int,
    private val stato: HomeStato,
    private val mostraFrecce: Boolean,
    private val stato2: GraficaCategorieStato,
    private val suRiprovaCategorie: (Int) -> Unit,
    // Passed by the caller but not used.
    other: Int,
) {
    @Composable
    operator fun invoke() {
        // Only the stored fields reach RigaGeneri. The flags always come from the constant 1,
        // whatever changed holds.
        RigaGeneri(
            riga,
            indice,
            stato,
            mostraFrecce,
            stato2,
            suRiprovaCategorie,
        )
    }
}

private class ImpostazioniDueColonneComposable(
    private val app: Applicazione,
    private val compatto: Boolean,
    private val imp: List<SezioneImp>,
    private val sezione: SezioneImp,
    private val statoImp: ImpostazioniStato,
    private val other: Int,
) {
    @Composable
    operator fun invoke() {
        // The stored other is OR-ed with 1 before conversion, so the lowest bit is always set:
        // other = 4 becomes 5.
        ImpostazioniDueColonne(
            app,
            compatto,
            imp,
            sezione,
            statoImp,
        )
    }
}
