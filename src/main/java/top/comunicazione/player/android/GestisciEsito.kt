/*
 * Runs the action that matches a HomeStato.Esito by calling the instance as a function. The cursor
 * positions kept in stato (voce, pulsante, suggerimento, riga, colonna) are looked up in the lists
 * given to the constructor. Results come out through the MutableState holders and through calls on
 * applicazione. An index that falls outside its list produces no action at all, because getOrNull
 * returns null.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.CaroselloStato
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SceltaQualita
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

/**
 * Esegue gli esiti della Home.
 **/
internal class GestisciEsito(
    private val stato: HomeStato,
    private val suggerimenti: List<String>,
    private val carosello: List<CaroselloStato.Tessera>,
    private val applicazione: Applicazione,
    private val righeList: List<RigheHome.Riga>,
    private val modalita: Boolean,
    private val schermoIntero: Boolean,
    private val statoCopia: MutableState<Boolean>,
    private val onVoce: () -> Unit,
    private val ricerca: MutableState<String>,
    private val schedaSopra: SchedaSopraStato,
    private val pagina: Pagina,
    private val immaginiRigo: ImmaginiRigo,
    private val animazioneSopra: SchedaSopraAnimazione,
    private val copertineMap: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val schedaAttesa: MutableState<Squadre.Squadra?>,
    private val tramaAperta: MutableState<Boolean>,
    private val statoDiretta: MutableState<Diretta.Scelta?>,
    private val direttaA: MutableState<Set<String>?>,
    private val direttaB: MutableState<List<Categoria>?>,
    private val statoGenere1: MutableState<((String) -> Boolean)?>,
    private val statoGenere2: MutableState<((String) -> Boolean)?>,
    private val statoSquadra: MutableState<Fondale?>,
    private val titoliMap: SnapshotStateMap<String, List<Titolo>>,
    private val tuttiVisibili: Boolean,
    private val titoliTutto: List<String>,
    private val titoloSezione: String?,
    private val filtroTutto: MutableState<List<Categoria>?>,
    private val ordineTutto: MutableState<List<Categoria>?>,
    private val scelteQualita: Map<String, String>,
    private val elencoTitoli: List<CercaPillole.Pillola>,
    private val tutteVersioni: HashMap<String, String>,
    private val scelteAvvio: List<PiuCercati.Scelta>,
    private val copieMap: HashMap<String, String>,
    private val statoCopiaRiga: MutableState<Triple<String, Int?, Titolo>?>,
    private val qualitaIndice: MutableIntState,
    private val qualitaTessera: MutableState<SceltaQualitaTessera?>
) : (HomeStato.Esito) -> Unit {
    // Each esito reads only the cursor fields it needs from stato, so the caller must update them
    // before it passes the esito in.
    override
            fun invoke(
        esito: HomeStato.Esito
    ) {
        when (esito) {
            HomeStato.Esito.NIENTE -> Unit
            // Opens the selected menu entry; modalita, schermoIntero and statoCopia are passed
            // through unchanged.
            HomeStato.Esito.VOCE_MENU -> apriVoce(
                stato.voce, modalita, applicazione, stato, schermoIntero, statoCopia
            )
            // Non ci sono sezioni: la lista è vuota.
            HomeStato.Esito.SEZIONE -> emptyList<Nothing>()
                .getOrNull(stato.sezione)
            // Logs which carousel slot was chosen, then opens the overlay card for that tile's
            // titolo. The first argument is the inverse of schermoIntero.
            HomeStato.Esito.PULSANTE -> carosello.getOrNull(stato.pulsante)?.let { t ->
                applicazione.azione("home", "carosello ${stato.pulsante}")
                apriSchedaSopra(
                    !schermoIntero, stato, applicazione, schedaSopra, pagina,
                    immaginiRigo, animazioneSopra, copertineMap, schedaAttesa,
                    t.titolo
                )
            }
            HomeStato.Esito.TRAMA -> {
                // The log text is picked before the toggle, so a plot that is currently open logs
                // "trama chiusa".
                applicazione.azione("home", if (tramaAperta.value) "trama chiusa"
                else "trama aperta")
                tramaAperta.value = !tramaAperta.value
            }
            // The focused key "voce" starts voice input instead of being typed. Any other key is
            // applied to the current query by Vod.applica, and the new text is also stored in
            // applicazione.homeRicerca.
            HomeStato.Esito.TASTO -> stato.tastiera.tastoAFuoco.let { k ->
                if (k == "voce") onVoce()
                else ricerca.value = Vod.applica(ricerca.value, k)
                    .also { applicazione.homeRicerca = it }
            }
            // Choosing a suggestion replaces the whole query rather than adding to it. The same
            // text is written to both ricerca and applicazione.homeRicerca.
            HomeStato.Esito.SUGGERIMENTO -> suggerimenti
                .getOrNull(stato.suggerimento)?.let {
                    ricerca.value = it
                    applicazione.homeRicerca = it
                }
            // stato.colonna(stato.riga) is the focused cell within the current row. For title
            // rows, a column at or past the end of the visible titles opens the full list through
            // apriTutto. For example, with 5 titles, column 5 is that extra trailing cell.
            HomeStato.Esito.TITOLO -> righeList.getOrNull(stato.riga)?.let { riga ->
                when (riga.tipo) {
                    RigheHome.Tipo.DIRETTA -> apriDiretta(
                        applicazione, statoDiretta, direttaA, direttaB, riga,
                        stato.colonna(stato.riga)
                    )
                    RigheHome.Tipo.SQUADRE -> apriSquadra(
                        applicazione, schermoIntero, statoSquadra, schedaAttesa,
                        riga, stato.colonna(stato.riga)
                    )
                    RigheHome.Tipo.GENERI -> apriGenere(
                        applicazione, stato, statoGenere1, statoGenere2, riga,
                        stato.colonna(stato.riga)
                    )
                    // When the column is beyond the programmes in the row, nothing is opened.
                    RigheHome.Tipo.IN_TV -> riga.programmi
                        .getOrNull(stato.colonna(stato.riga))?.let {
                            CercaModerno.apri(applicazione, it)
                        }
                    else -> titoliDi(titoliMap, riga)?.let { vis ->
                        if (stato.colonna(stato.riga) >= vis.size) apriTutto(
                            applicazione, modalita, tuttiVisibili, stato,
                            titoliTutto, titoloSezione, filtroTutto, ordineTutto,
                            titoliMap, statoGenere1, statoGenere2, scelteQualita, riga
                        )
                        else vis.getOrNull(stato.colonna(stato.riga))?.let { t ->
                            if (conPillole(riga) && !stato.sullaScheda) {
                                // The choice is counted through CercaModerno.contaScelta before
                                // the code decides between the quality picker and a direct copy.
                                CercaModerno.contaScelta(applicazione, riga.id, t, tutteVersioni)
                                val elenco = SceltaQualita.scelte(t.nome, t.versioni)
                                // With two or more quality options, the picker opens with its
                                // index reset to 0. With one option, the copy starts on that
                                // version; with none, it starts with a null version. Rows without
                                // pills, or a cursor that is on the card (sullaScheda), go to
                                // apriTitolo instead.
                                if (elenco.size >= 2) {
                                    applicazione.azione("home", "qualita ${riga.id}")
                                    qualitaIndice.intValue = 0
                                    qualitaTessera.value = SceltaQualitaTessera(riga, t, elenco)
                                } else avviaCopia(
                                    applicazione, copertineMap, elencoTitoli, tutteVersioni,
                                    scelteAvvio, copieMap, stato, statoCopiaRiga, !schermoIntero,
                                    schedaSopra, pagina, immaginiRigo, animazioneSopra,
                                    schedaAttesa, riga, t, elenco.firstOrNull()?.versione
                                )
                            }
                            else apriTitolo(
                                applicazione, elencoTitoli, tutteVersioni, scelteAvvio,
                                copieMap, stato, statoCopiaRiga, !schermoIntero, schedaSopra,
                                pagina, immaginiRigo, animazioneSopra, copertineMap,
                                schedaAttesa, riga, t
                            )
                        }
                    }
                }
            }
        }
    }
}
