/*
 * Turns an OK outcome from the key handler into one action: navigating to a menu entry, switching
 * tabs, choosing a pill, focusing search, pressing a keyboard key, or opening a result or a film.
 * `Xxx` stores it, with current values bound, in the state read by `PaginaXxxTastiera`. Nothing is
 * returned. Out-of-range or null targets silently do nothing.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Elenco
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato

// Esegue l'azione che corrisponde all'esito dell'OK premuto nella pagina xxx.
internal fun PaginaXxxEsito(
    stato: XxxStato, onScheda: (XxxStato.Scheda) -> Unit, categoria: Categoria?, onTasto: () -> Unit,
    testoRicerca: String, voci: List<XxxRicerca.Voce>, elenco: Elenco?, voceMenu: MutableState<HomeStato.Voce>,
    applicazione: Applicazione, filmStato: XxxFilmStato, onPremiTasto: () -> Unit,
    elementi: MutableState<List<XxxRicerca.Gruppo>>, touch: Boolean, liveStato: LiveStato,
    lista: List<Categoria>, focusOwner: FocusManager,
    keyboardController: SoftwareKeyboardController?, activity: MainActivity,
    indice: MutableIntState, esito: XxxStato.Esito,
) {
    when (esito) {
        XxxStato.Esito.NIENTE -> {}
        XxxStato.Esito.MENU -> {
            stato.chiudiMenu()
            Ordine.XxxvaiVoce(applicazione, voceMenu.value)
        }
        // A FILM row opens the film tab; every other row opens live.
        XxxStato.Esito.SCHEDA -> onScheda(
            if (stato.riga == XxxStato.Riga.FILM) XxxStato.Scheda.FILM else XxxStato.Scheda.LIVE
        )
        // With no category under the pill, nothing happens. Setting `subito` to the id restarts
        // film loading for that category.
        XxxStato.Esito.PILLOLA -> categoria?.let { filmStato.subito = it.id }
        XxxStato.Esito.RICERCA -> onTasto()
        XxxStato.Esito.TASTO -> Ordine.XxxpremiTasto(stato, onPremiTasto)
        XxxStato.Esito.RISULTATO -> {
            // Senza testo i risultati sono le voci di partenza, altrimenti quelli trovati.
            val risultati = if (testoRicerca.isBlank()) voci else XxxRicerca.piatte(elementi.value)
            // `getOrNull` turns an index beyond the list into no action. Example: `voceRisultati`
            // 4 with 3 results does nothing.
            risultati.getOrNull(stato.voceRisultati)?.let {
                Ordine.XxxapriRisultato(
                    applicazione, touch, stato, liveStato, lista, filmStato,
                    focusOwner, keyboardController, activity, indice, it,
                )
            }
        }
        XxxStato.Esito.VOCE -> if (stato.scheda == XxxStato.Scheda.FILM) {
            elenco?.let {
                val voce = stato.voce
                // Checked again here because the list can be shorter than `stato.voce` or not yet
                // loaded.
                if (voce >= 0 && voce < it.n) Ordine.XxxapriTitolo(applicazione, it, voce)
            }
        }
    }
}
