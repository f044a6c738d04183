/*
 * Click handler for a card: moves SquadraStato's focus to row i, column c of the rows zone, counts
 * one move, then runs whatever outcome stato.ok() returns through eseguiEsito.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Squadre

/**
 * Al clic su una tessera: porta il fuoco sulla riga e sulla colonna toccate
 * e, se lo stato restituisce un esito, lo esegue.
 */
internal class EsitoRigaAzione(
    private val stato: SquadraStato,
    private val i: Int,
    private val c: Int,
    private val righe: ArrayList<RigaPagina>,
    private val dirette: List<Diretta.Scelta>,
    private val app: Applicazione,
    private val registrazioni: List<Squadre.Registrazione>,
    private val scegliSu: MutableState<Diretta.Scelta?>,
    private val catLive: MutableState<Set<String>?>,
    private val ammessoLive: MutableState<((String) -> Boolean)?>,
    private val formatoOra: String,
    private val squadra: Squadre.Squadra,
) : () -> Unit {
    override fun invoke() {
        stato.zona = SquadraStato.Zona.RIGHE
        // The row is clamped to lunghezze: with three rows, i = 5 becomes 2; with none, lastIndex
        // -1 is raised to 0.
        stato.riga = i.coerceIn(0, stato.lunghezze.lastIndex.coerceAtLeast(0))
        stato.colonne[stato.riga] = c
        stato.mosse++
        val esito = stato.ok()
        // ok() runs after the focus update, so it sees the tapped position; a null result ends the
        // click.
        if (esito != null) {
            eseguiEsito(
                righe, dirette, app, registrazioni, scegliSu,
                catLive, ammessoLive, formatoOra, squadra, esito,
            )
        }
    }
}
