/*
 * Decides for each KeyEvent whether the Moderna screen consumes it. It tries layers in priority
 * order and stops at the first that applies, ending with back handling and home navigation. True
 * consumes the key, while false leaves it to the activity. Most layers act only on the down event,
 * yet they also return true for its up event. indice and indiceMenu move within their lists, and
 * gestito carries the result of a first back press across its auto-repeats.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.HashMap
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.SquadraSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

/**
 * Gestisce i tasti della schermata Moderna, in quest'ordine: gestore esterno, schede sopra,
 * scelta della qualità, squadra scelta, menu e home.
 */
internal class TastoLambda(
    private val handlerState: MutableState<((KeyEvent) -> Boolean)?>,
    private val schedaSopra: SchedaSopraStato,
    private val pagina: Pagina,
    private val latch: SquadraSopraStato,
    private val esclusoA: Boolean,
    private val esclusoB: Boolean,
    private val homeStato: HomeStato,
    private val gestito: Ref.BooleanRef,
    private val sceltaQualita: MutableState<SceltaQualitaTessera?>,
    private val indice: MutableIntState,
    private val applicazione: Applicazione,
    private val mappa: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val lista: List<CercaPillole.Pillola>,
    private val secondaMappa: HashMap<String, String>,
    private val secondaLista: List<PiuCercati.Scelta>,
    private val terzaMappa: HashMap<String, String>,
    private val mostraSelezione: MutableState<Triple<String, Int?, Titolo>?>,
    private val rigo: ImmaginiRigo,
    private val animazione: SchedaSopraAnimazione,
    private val statoScelta: MutableState<Squadre.Squadra?>,
    private val squadraScelta: MutableState<Squadre.Squadra?>,
    private val bloccoTastiera: MutableState<Boolean>,
    private val indiceMenu: MutableIntState,
    private val listaMenu: MutableState<List<VoceMenu>>,
    private val sceltaDiretta: MutableState<Diretta.Scelta?>,
    private val cercaAttiva: MutableState<Boolean>,
    private val azioniTasti: MutableState<(HomeStato.Esito) -> Unit>,
) : Function1<KeyEvent, Boolean> {
    /**
     * Key codes are read as Android KeyEvent constants: 4 is back, 19 to 22 are the D-pad arrows,
     * 23 is D-pad center, 66 is Enter and 160 is numpad Enter.
     */
    override fun invoke(evento: KeyEvent): Boolean {
        // This is true only for ACTION_DOWN (0); up events reach the same layer and are mostly
        // swallowed without any action.
        val uscita = evento.action == 0
        // Whenever an external handler is set its answer is final, since invoking it yields a
        // Boolean; only a null handler lets the chain go on.
        val esitoGestore = handlerState.value?.invoke(evento)
        if (esitoGestore != null) {
            return esitoGestore
        }
        val zona = schedaSopra
        val percorso = pagina
        // An open panel for this page swallows every key, down or up, and only a back down event
        // closes it.
        if (zona.aperta(percorso)) {
            if (uscita && evento.keyCode == 4) {
                zona.chiudi()
            }
            return true
        }
        // The latch panel follows the same rule and is checked only when the first panel is
        // closed.
        if (latch.aperta(percorso)) {
            if (uscita && evento.keyCode == 4) {
                latch.chiudi()
            }
            return true
        }
        val scelta = sceltaQualita.value
        if (scelta != null) {
            val numeroScelte = scelta.scelte.size
            if (!uscita) {
                return true
            }
            if (evento.keyCode == 4) {
                sceltaQualita.value = null
                return true
            }
            if (evento.keyCode == 19) {
                // The index is clamped at the top: from index 0, up gives -1, which is stored as
                // 0.
                val precedente = indice.intValue - 1
                indice.intValue = if (precedente < 0) 0 else precedente
                return true
            }
            if (evento.keyCode == 20) {
                val successivo = indice.intValue + 1
                // With 3 choices, index 2 plus down gives 3, which is above ultimo 2, so the index
                // stays 2; coerceAtLeast keeps ultimo at 0 when there are no choices.
                val ultimo = (numeroScelte - 1).coerceAtLeast(0)
                indice.intValue = if (successivo > ultimo) ultimo else successivo
                return true
            }
            // Keys other than center and the two Enter codes are swallowed with no effect.
            if ((evento.keyCode != 23 && evento.keyCode != 66) && evento.keyCode != 160) {
                return true
            }
            // Only the first press confirms, so holding the key does not re-run scegliQualita on
            // auto-repeat.
            if (evento.repeatCount == 0) {
                scegliQualita(
                    indice.intValue,
                    sceltaQualita,
                    applicazione,
                    mappa,
                    lista,
                    secondaMappa,
                    secondaLista,
                    terzaMappa,
                    homeStato,
                    mostraSelezione,
                    esclusoA,
                    zona,
                    percorso,
                    rigo,
                    animazione,
                    statoScelta,
                )
            }
            return true
        }
        if (squadraScelta.value != null) {
            // Back, center or Enter (66) dismiss the team on a down event; 160 is not in this set,
            // so numpad Enter is only swallowed.
            if (uscita && (evento.keyCode == 4 || evento.keyCode == 23 || evento.keyCode == 66)) {
                squadraScelta.value = null
            }
            return true
        }
        // While the keyboard is blocked, the menu in listaMenu owns navigation and every key is
        // consumed.
        if (bloccoTastiera.value) {
            if (!uscita) {
                return true
            }
            if (evento.keyCode == 4) {
                bloccoTastiera.value = false
                return true
            }
            if (evento.keyCode == 19) {
                val precedenteMenu = indiceMenu.intValue - 1
                indiceMenu.intValue = if (precedenteMenu < 0) 0 else precedenteMenu
                return true
            }
            if (evento.keyCode == 20) {
                val successivoMenu = indiceMenu.intValue + 1
                // With an empty listaMenu, ultimoMenu is -1, so down stores -1; getOrNull below
                // then finds no entry.
                val ultimoMenu = listaMenu.value.size - 1
                indiceMenu.intValue = if (successivoMenu > ultimoMenu) ultimoMenu else successivoMenu
                return true
            }
            if ((evento.keyCode != 66 && evento.keyCode != 23) && evento.keyCode != 160) {
                return true
            }
            if (evento.repeatCount == 0) {
                // The block is lifted before the chosen entry's action runs, and an index outside
                // the list or a null azione runs nothing.
                bloccoTastiera.value = false
                listaMenu.value.getOrNull(indiceMenu.intValue)?.azione?.invoke()
            }
            return true
        }
        // While a Diretta choice is pending, every key returns false and is left to the activity.
        if (sceltaDiretta.value != null) {
            return false
        }
        // Back on the home tab may open the menu at the profile entry, and a back up event is
        // consumed whatever the outcome.
        if (evento.keyCode == 4 && !esclusoA && !esclusoB && homeStato.scheda == HomeStato.Scheda.HOME) {
            if (!uscita) {
                return true
            }
            // Durante la ripetizione del tasto indietro vale l'esito della prima pressione.
            if (evento.repeatCount > 0) {
                return gestito.element
            }
            // This enters the menu at PROFILO when that entry exists and focus is not already
            // there; for example, with focus in MENU on PROFILO the result is false, so back
            // passes to the activity.
            val risultato = if (homeStato.scheda == HomeStato.Scheda.HOME && HomeStato.Voce.PROFILO in homeStato.vociMenu && (homeStato.zona != HomeStato.Zona.MENU || homeStato.voce != HomeStato.Voce.PROFILO)) {
                homeStato.entraMenu(HomeStato.Voce.PROFILO)
                true
            } else {
                false
            }
            gestito.element = risultato
            return risultato
        }
        // This is reached for back in the menu zone when the home-tab branch above did not apply;
        // it restores the zone held before the menu and always consumes the key.
        if (evento.keyCode == 4 && !esclusoA && homeStato.zona == HomeStato.Zona.MENU) {
            if (uscita && homeStato.zona == HomeStato.Zona.MENU) {
                // Confronto per posizione nell'enum HomeStato.Zona.
                homeStato.zona = when (homeStato.zonaPrimaDelMenu.ordinal) {
                    // Ordinals 0 and 6 go back to RIGHE, or to zonaSopra() when there are no rows.
                    0 -> if (homeStato.righe.isEmpty()) homeStato.zonaSopra() else HomeStato.Zona.RIGHE
                    6 -> if (homeStato.righe.isEmpty()) homeStato.zonaSopra() else HomeStato.Zona.RIGHE
                    else -> homeStato.zonaPrimaDelMenu
                }
                // This makes sure focus leaves MENU even if the restored value is MENU itself,
                // falling back to RIGHE.
                if (homeStato.zona == HomeStato.Zona.MENU) {
                    homeStato.zona = HomeStato.Zona.RIGHE
                }
            }
            return true
        }
        // Any remaining back is handled only on the CERCA tab, where the down event ends the
        // search and reopens HOME; on other tabs it returns false.
        if (evento.keyCode == 4) {
            if (homeStato.scheda != HomeStato.Scheda.CERCA) {
                return false
            }
            if (uscita) {
                cercaAttiva.value = false
                homeStato.apri(HomeStato.Scheda.HOME)
            }
            return true
        }
        // When esclusoA is set or search is active, navigation and confirm keys are left to
        // others.
        if (esclusoA || cercaAttiva.value) {
            return false
        }
        // Every up event that gets this far is consumed, including keys the when below would
        // reject.
        if (!uscita) {
            return true
        }
        // Arrows pass homeStato.passi, the event and two moves to freccia, while center and both
        // Enter codes report an Esito through azioniTasti; any other key returns false.
        return when (evento.keyCode) {
            19 -> {
                freccia(homeStato.passi, evento, { homeStato.su() }, { homeStato.su() })
                true
            }
            20 -> {
                freccia(homeStato.passi, evento, { homeStato.giu() }, { homeStato.giu() })
                true
            }
            21 -> {
                freccia(homeStato.passi, evento, { homeStato.sinistra() }, { homeStato.sinistra() })
                true
            }
            22 -> {
                freccia(homeStato.passi, evento, { homeStato.destra() }, { homeStato.destra() })
                true
            }
            23 -> {
                if (evento.repeatCount == 0) {
                    val segnala = azioniTasti.value
                    // Esito scelto per posizione della zona nell'enum HomeStato.Zona.
                    segnala(
                        when (homeStato.zona.ordinal) {
                            // Ordinals 3, 5 and 6 report their Esito only when there are buttons,
                            // suggestions or rows, and give NIENTE otherwise; an ordinal above 6
                            // throws NoWhenBranchMatchedException.
                            0 -> HomeStato.Esito.VOCE_MENU
                            1 -> HomeStato.Esito.SEZIONE
                            2 -> HomeStato.Esito.NIENTE
                            3 -> if (homeStato.nPulsanti != 0) HomeStato.Esito.PULSANTE else HomeStato.Esito.NIENTE
                            4 -> HomeStato.Esito.TASTO
                            5 -> if (homeStato.nSuggerimenti != 0) HomeStato.Esito.SUGGERIMENTO else HomeStato.Esito.NIENTE
                            6 -> if (homeStato.righe.isEmpty()) HomeStato.Esito.NIENTE else HomeStato.Esito.TITOLO
                            else -> throw NoWhenBranchMatchedException()
                        },
                    )
                }
                true
            }
            66, 160 -> {
                // The Enter keys use the same mapping and the same single-press rule as center.
                if (evento.repeatCount == 0) {
                    val segnalaInvio = azioniTasti.value
                    segnalaInvio(
                        when (homeStato.zona.ordinal) {
                            0 -> HomeStato.Esito.VOCE_MENU
                            1 -> HomeStato.Esito.SEZIONE
                            2 -> HomeStato.Esito.NIENTE
                            3 -> if (homeStato.nPulsanti != 0) HomeStato.Esito.PULSANTE else HomeStato.Esito.NIENTE
                            4 -> HomeStato.Esito.TASTO
                            5 -> if (homeStato.nSuggerimenti != 0) HomeStato.Esito.SUGGERIMENTO else HomeStato.Esito.NIENTE
                            6 -> if (homeStato.righe.isEmpty()) HomeStato.Esito.NIENTE else HomeStato.Esito.TITOLO
                            else -> throw NoWhenBranchMatchedException()
                        },
                    )
                }
                true
            }
            else -> false
        }
    }
}
