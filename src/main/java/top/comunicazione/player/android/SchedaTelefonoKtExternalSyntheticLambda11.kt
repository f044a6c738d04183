/*
 * Keeps the arguments of QuadroSuperiore and repeats that call when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.QuadriScheda
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda11(
    private val applicazione: Applicazione,
    private val titolo: Titolo,
    private val mostraBarra: Boolean,
    private val server: SchedaServer,
    private val infoTitolo: Applicazione.InfoTitolo,
    private val sottotitolo: String,
    private val attivo: Boolean,
    private val pillola: PillolaSerie.Pillola,
    private val durata: Long?,
    private val episodi: List<*>,
    private val contenuto: @Composable () -> Unit,
    private val azioni: AzioniScheda,
    private val modificabile: Boolean,
    private val quadri: QuadriScheda,
    private val function: Function1<*,*>,
    changed: Int
) {

    @Composable
    @Suppress("UNCHECKED_CAST")
    operator fun invoke() {
        top.comunicazione.player.android.QuadroSuperiore(applicazione, titolo, mostraBarra, server, infoTitolo, sottotitolo, attivo, pillola, durata, episodi as List<String>, contenuto, azioni, modificabile, quadri, function as (Int) -> Unit)
    }
}
