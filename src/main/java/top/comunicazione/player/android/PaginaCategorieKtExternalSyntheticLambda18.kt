/*
 * Handles remote key events for the categories page. Each event goes first to
 * tastoMenuTelecomando, which may settle it on its own. Otherwise, a key-down moves focus inside
 * CategorieStato between the selector zone and the row list, including each row's NOME, SU and GIU
 * columns. A confirm key turns that state into an Esito, which is dispatched to Ordine. Each
 * key-down handled here ends by bumping versione through Ordine.aggiornaIndice.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.util.Pools
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Profilo

class PaginaCategorieKtExternalSyntheticLambda18(
    val telecomando: MenuTelecomando,
    val lista: ArrayList<*>,
    effetto: DisposableEffectScope,
    val stato: CategorieStato,
    val versione: MutableIntState,
    val applicazione: Applicazione,
    val sezioneAperta: MutableIntState,
    val opzioneSezione: Boolean,
    val statoSezione: MutableState<*>,
    val pool: Applicazione.CategorieAperte,
    val scope: CoroutineScope,
    val primoStatoXxx: MutableState<Boolean>,
    val secondoStatoXxx: MutableState<Profilo?>,
    val statoRighe: MutableState<List<Categoria>?>,
    val opzioneCommuta: Boolean,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // The menu helper gets an empty callback and one that increments versione. A non-null
        // answer from it is returned unchanged, and the page logic below is skipped.
        val tastoMenu = tastoMenuTelecomando(
            event, telecomando, lista,
            {},
            { versione.intValue++ },
            null,
        )
        if (tastoMenu != null) {
            return tastoMenu
        }
        // Al rilascio si consuma ogni tasto tranne indietro
        if (event.action != KeyEvent.ACTION_DOWN) {
            return event.keyCode != KeyEvent.KEYCODE_BACK
        }
        val zonaLista = CategorieStato.Zona.LISTA
        val selettori = CategorieStato.Zona.SELETTORI
        when (event.keyCode) {
            // Back is handled here only in the list zone. In the selector zone it returns false
            // and nothing is changed or bumped.
            KeyEvent.KEYCODE_BACK -> {
                val sezione = sezioneAperta.intValue
                if (stato.zona != zonaLista) {
                    return false
                }
                stato.zona = selettori
                stato.colonna = CategorieStato.Colonna.NOME
                // The open section is clamped to 0..2, so 5 becomes 2 and -1 becomes 0.
                stato.sezione = sezione.coerceIn(0, 2)
                applicazione.azione("categorie", "indietro alle sezioni")
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (stato.zona == zonaLista) {
                    // Pressing up on the first row leaves the list for the selectors. indice is
                    // not reset.
                    if (stato.indice == 0) {
                        stato.zona = selettori
                        stato.colonna = CategorieStato.Colonna.NOME
                    } else {
                        stato.indice = stato.indice - 1
                        stato.stringi()
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (stato.zona == selettori) {
                    // The list can be entered only when it has rows, and it is entered at row 0 in
                    // the name column.
                    if (stato.righe() > 0) {
                        stato.zona = zonaLista
                        stato.indice = 0
                        stato.colonna = CategorieStato.Colonna.NOME
                    }
                } else {
                    // Clamps to the last row. With 5 rows, indice 4 stays 4. With 0 rows, ultima
                    // falls back to 0, so indice becomes 0.
                    val prossimo = stato.indice + 1
                    val ultimaRiga = stato.righe() - 1
                    val ultima = if (ultimaRiga >= 0) ultimaRiga else 0
                    stato.indice = if (prossimo > ultima) ultima else prossimo
                    stato.stringi()
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (stato.zona == selettori) {
                    // Moving left stops at section 0.
                    val precedente = stato.sezione - 1
                    stato.sezione = if (precedente >= 0) precedente else 0
                } else {
                    // In the list, left goes from GIU to SU, and from SU or NOME to NOME.
                    stato.colonna = when (stato.colonna) {
                        CategorieStato.Colonna.GIU -> CategorieStato.Colonna.SU
                        else -> CategorieStato.Colonna.NOME
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (stato.zona == selettori) {
                    val successiva = stato.sezione + 1
                    // Section 3 can be reached only when conVoceXxx is true; otherwise the last
                    // section is 2.
                    val massima = if (stato.conVoceXxx()) 3 else 2
                    stato.sezione = if (successiva > massima) massima else successiva
                } else if (stato.accesa(stato.indice)) {
                    stato.colonna = when (stato.colonna) {
                        CategorieStato.Colonna.NOME -> CategorieStato.Colonna.SU
                        else -> CategorieStato.Colonna.GIU
                    }
                }
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Held-down repeats do nothing, but they still count as handled and still bump
                // versione.
                if (event.repeatCount == 0) {
                    val esito = if (stato.zona == selettori) {
                        // Section 3 maps to Esito.Xxx only while conVoceXxx holds. Otherwise the
                        // section is capped at 2.
                        if (stato.sezione == 3 && stato.conVoceXxx()) {
                            CategorieStato.Esito.Xxx
                        } else {
                            val sezione = stato.sezione
                            CategorieStato.Esito.Sezione(if (sezione <= 2) sezione else 2)
                        }
                    } else if (stato.righe() == 0) {
                        CategorieStato.Esito.Nulla
                    } else if (stato.colonna == CategorieStato.Colonna.NOME) {
                        CategorieStato.Esito.Commuta(stato.indice)
                    } else if (stato.colonna == CategorieStato.Colonna.SU) {
                        CategorieStato.Esito.Sposta(stato.indice, true)
                    } else {
                        CategorieStato.Esito.Sposta(stato.indice, false)
                    }
                    when (esito) {
                        is CategorieStato.Esito.Sezione ->
                            Ordine.apriSezione(esito.i, statoSezione as MutableState<Boolean>, sezioneAperta, stato, opzioneSezione)
                        CategorieStato.Esito.Xxx ->
                            Ordine.commutaXxx(
                                applicazione, pool, scope, primoStatoXxx, secondoStatoXxx, stato, versione,
                            )
                        is CategorieStato.Esito.Commuta -> {
                            // The rows are read again at confirm time. getOrNull skips the action
                            // if indice is past the end of the current rows.
                            val righe = Ordine.paginaCategorieRighe(applicazione, pool, sezioneAperta, statoRighe)
                            val riga = righe.getOrNull(esito.i)
                            if (riga != null) {
                                Ordine.commuta(
                                    sezioneAperta, versione, pool, scope, applicazione, riga, stato, opzioneCommuta,
                                )
                            }
                        }
                        is CategorieStato.Esito.Sposta -> {
                            val righe = Ordine.paginaCategorieRighe(applicazione, pool, sezioneAperta, statoRighe)
                            val riga = righe.getOrNull(esito.i)
                            if (riga != null) {
                                Ordine.sposta(
                                    applicazione, pool, sezioneAperta, statoRighe, stato, scope, versione, riga, esito.su,
                                )
                            }
                        }
                        CategorieStato.Esito.Nulla -> {}
                    }
                }
            }
            else -> return false
        }
        // Reached by every key-down not returned above, including Nulla and repeats. Keys not
        // handled here returned false earlier without bumping versione.
        Ordine.aggiornaIndice(versione, versione.intValue + 1)
        return true
    }
}
