/*
 * Keeps every argument of SchedaTelefono and replays that call when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda10(
    private val applicazione: Applicazione,
    private val titolo: Titolo,
    private val mostraBarra: Boolean,
    private val server: SchedaServer,
    private val infoTitolo: Applicazione.InfoTitolo,
    private val sottotitolo: String,
    private val attivo: Boolean,
    private val episodi: List<*>,
    private val pillola: PillolaSerie.Pillola,
    private val durata: Long?,
    private val mappa: Map<*,*>,
    private val correlati: List<*>,
    private val indice: Int,
    private val contenuto: @Composable () -> Unit,
    private val azioni: AzioniScheda,
    private val modificabile: Boolean,
    private val changedBase: Int
) {

    @Composable
    @Suppress("UNCHECKED_CAST")
    operator fun invoke() {
        // The arguments go out in the order the constructor received them, so adding a parameter
        // means changing both places the same way.
        top.comunicazione.player.android.SchedaTelefono(applicazione, titolo, mostraBarra, server, infoTitolo, sottotitolo, attivo, episodi as List<Correlati.Correlato>, pillola, durata, mappa as Map<String, List<Episodio>>, correlati as List<String>, indice, contenuto, azioni, modificabile)
    }
}
