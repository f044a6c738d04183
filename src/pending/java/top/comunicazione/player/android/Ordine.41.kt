package top.comunicazione.player.android

import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.XxxRicerca

abstract class Ordine {

    companion object {

        fun XxxisAperto(v: androidx.compose.runtime.MutableState<Boolean>): kotlin.Boolean = v.value

        fun XxxsetAperto(v: androidx.compose.runtime.MutableState<Boolean>, nuovo: kotlin.Boolean) { v.value = nuovo }

        /**
         * Apre un risultato della ricerca e lo rimette in testa ai cercati,
         * aggiornandone contatore e ora.
         */
        fun XxxapriRisultato(
            applicazione: top.comunicazione.player.android.Applicazione,
            chiudiTastiera: kotlin.Boolean,
            stato: top.comunicazione.player.core.XxxStato,
            liveStato: top.comunicazione.player.core.LiveStato,
            categorie: kotlin.collections.List<Categoria>,
            filmStato: XxxFilmStato,
            focusOwner: FocusOwner,
            tastieraCompose: androidx.compose.ui.platform.SoftwareKeyboardController?,
            attivita: MainActivity,
            ridisegno: ParcelableSnapshotMutableIntState,
            voce: top.comunicazione.player.core.XxxRicerca.Voce,
        ) {
            // Memoria: il risultato scelto risale in testa.
            val mem = applicazione.memoria
            val adesso = System.currentTimeMillis()
            val recenti = top.comunicazione.player.core.XxxRicerca.Cercati
                .righe(mem).toMutableList()
            val chiave = voce.chiave
            val gia = recenti.firstOrNull { top.comunicazione.player.core.XxxRicerca.Cercati.voce(it)?.chiave == chiave }
            // A missing or unparsable "n" counts as 0, so the first pick stores 1. The value is
            // read through its text as a double and then truncated, so a stored "3.0" becomes 4.
            val contatore = (Xui.stringa(gia?.get("n"))?.toDoubleOrNull() ?: 0.0).toLong() + 1
            // Every earlier entry with the same key is dropped, so a result appears at most once
            // however many duplicates were saved.
            recenti.removeAll { top.comunicazione.player.core.XxxRicerca.Cercati.voce(it)?.chiave == chiave }
            recenti.add(0, mapOf(
                "tipo" to voce.tipo.name, "id" to voce.id, "nome" to voce.nome,
                "cat" to voce.categoria, "ext" to voce.estensione,
                "n" to contatore, "t" to adesso,
            ))
            // Newest "t" comes first and a higher "n" breaks ties. Only 12 entries are kept. An
            // entry without a readable "t" counts as time 0 and sinks to the bottom, so it is the
            // first to be cut.
            mem.set("xxx_cercati",
                Xui.serializza(recenti.sortedWith(
                    compareBy<Map<*, *>> { -(Xui.stringa(it["t"])?.toDoubleOrNull() ?: 0.0) }
                        .thenBy { -(Xui.stringa(it["n"])?.toDoubleOrNull() ?: 0.0) },
                ).take(12)))

            applicazione.azione("xxx", "risultato ${voce.tipo.name.lowercase()} ${voce.id}")
            // The search text is cleared before the keyboard is closed and the result opened.
            PaginaXxxStato.testoRicerca = ""
            if (chiudiTastiera) XxxchiudiTastieraSistema(focusOwner, tastieraCompose, attivita)

            when (voce.tipo) {
                top.comunicazione.player.core.XxxRicerca.Tipo.TITOLO -> {
                    stato.apriScheda(top.comunicazione.player.core.XxxStato.Scheda.FILM)
                    val daMs = XxxRicerca.Cercati.daMs(applicazione.memoria, voce.id)
                    applicazione.apriPlayer(RichiestaVod(
                        Titolo(voce.id, voce.nome, null, voce.categoria ?: "", voce.estensione, false),
                        daMs = daMs,
                    ))
                }
                top.comunicazione.player.core.XxxRicerca.Tipo.LIVE -> {
                    stato.apriScheda(top.comunicazione.player.core.XxxStato.Scheda.LIVE)
                    val i = liveStato.lista.indexOfFirst { it.streamId == voce.id }
                    // If the channel is not in the loaded list, only the tab changes and nothing
                    // is selected.
                    if (i >= 0) {
                        liveStato.vaiA("xxx_live", i)
                        liveStato.tocca(liveStato.lista[i], false)
                        // The list zone is entered only when it has items, so focus never lands on
                        // an empty list.
                        if (stato.nVoci > 0) stato.setZona(top.comunicazione.player.core.XxxStato.Zona.ELENCO)
                    }
                }
                top.comunicazione.player.core.XxxRicerca.Tipo.CATEGORIA -> {
                    stato.apriScheda(top.comunicazione.player.core.XxxStato.Scheda.FILM)
                    val i = categorie.indexOfFirst { it.id == voce.id }
                    if (i >= 0) {
                        // The index is clamped to the existing pills. With no pills the range
                        // collapses to 0..0, so pill 0 is chosen.
                        stato.pillola = i.coerceIn(0, (stato.nPillole - 1).coerceAtLeast(0))
                        stato.setZona(top.comunicazione.player.core.XxxStato.Zona.PILLOLE)
                        filmStato.subito = voce.id
                    }
                }
            }
            Xxxridisegna(ridisegno)
        }

        /**
         * Apre nel player il titolo alla riga data, riprendendo dal punto salvato.
         */
        fun XxxapriTitolo(
            applicazione: top.comunicazione.player.android.Applicazione,
            lista: top.comunicazione.player.core.Elenco,
            riga: kotlin.Int,
        ) {
            // The row must be a valid index in ids; an out-of-range row throws before anything is
            // logged or opened.
            val id = lista.ids[riga].toString()
            val ms = top.comunicazione.player.core.XxxRicerca.Cercati.daMs(applicazione.memoria, id)
            // A saved position above 0 is logged as a resume; 0 means the title starts from the
            // beginning.
            applicazione.azione("xxx", if (ms > 0) "riprendi $id" else "guarda $id")
            applicazione.apriPlayer(RichiestaVod(
                Titolo(
                    id,
                    lista.nomi[riga] ?: "",
                    null,
                    lista.categoria,
                    lista.estensioni[lista.ext[riga].toInt() and 0xFF],
                    false,
                ),
                daMs = ms,
            ))
        }

        /**
         * Chiude la tastiera senza lanciare: toglie il focus, nasconde la
         * tastiera Compose e poi quella del sistema Android.
         */
        fun XxxchiudiTastieraSistema(
            focusOwner: FocusOwner,
            tastieraCompose: SoftwareKeyboardController?,
            attivita: MainActivity,
        ) {
            // The two try blocks are separate so a failure while clearing Compose focus still lets
            // the system keyboard be hidden.
            try {
                focusOwner.clearFocus()
                tastieraCompose?.hide()
            } catch (e: Exception) {
            }
            try {
                // The cast yields null instead of throwing if the service is not an
                // InputMethodManager.
                val manager = attivita.getSystemService("input_method") as? InputMethodManager
                manager?.hideSoftInputFromWindow(attivita.window.decorView.windowToken, 0)
            } catch (e: Exception) {
            }
        }

        fun XxxisAttivo(stato: androidx.compose.runtime.MutableState<kotlin.Boolean>): kotlin.Boolean
            = stato.value

        fun XxxpremiTasto(stato: top.comunicazione.player.core.XxxStato, applica: () -> Unit) {
            val tasto = stato.tastiera.tastoAFuoco
            // The key named "voce" runs the callback and never changes the search text.
            if (tasto == "voce") {
                // Il tasto voce lancia l'azione ricevuta invece di scrivere.
                applica()
                return
            }
            PaginaXxxStato.testoRicerca = stato.tastiera.applica(PaginaXxxStato.testoRicerca)
        }

        /**
         * Incrementa il contatore che forza la ricomposizione.
         */
        fun Xxxridisegna(state: ParcelableSnapshotMutableIntState) {
            // Only the change of value matters for redrawing, so wrapping past Int.MAX_VALUE still
            // triggers it.
            state.intValue += 1
        }

        fun XxxvaiVoce(applicazione: top.comunicazione.player.android.Applicazione, voce: top.comunicazione.player.core.HomeStato.Voce) {
            when (voce) {
                top.comunicazione.player.core.HomeStato.Voce.PROFILI -> applicazione.navigazione.vai(Pagina.PROFILI, false)
                top.comunicazione.player.core.HomeStato.Voce.CERCA -> {
                    applicazione.home.apri(top.comunicazione.player.core.HomeStato.Scheda.CERCA)
                    applicazione.navigazione.vai(Pagina.DASHBOARD, false)
                }
                top.comunicazione.player.core.HomeStato.Voce.STATISTICHE -> {
                    applicazione.home.apri(top.comunicazione.player.core.HomeStato.Scheda.HOME)
                    applicazione.navigazione.vai(Pagina.DASHBOARD, false)
                }
                top.comunicazione.player.core.HomeStato.Voce.DIRETTA -> applicazione.navigazione.vai(Pagina.LIVE, false)
                top.comunicazione.player.core.HomeStato.Voce.FILM -> applicazione.navigazione.vai(Pagina.FILM, false)
                top.comunicazione.player.core.HomeStato.Voce.SERIE -> applicazione.navigazione.vai(Pagina.SERIE, false)
                top.comunicazione.player.core.HomeStato.Voce.PREFERITI -> {
                    // The pending row is set before the home tab opens, so it is in place when the
                    // dashboard is shown.
                    applicazione.home.rigaAttesa = "preferiti"
                    applicazione.home.apri(top.comunicazione.player.core.HomeStato.Scheda.HOME)
                    applicazione.navigazione.vai(Pagina.DASHBOARD, false)
                }
                top.comunicazione.player.core.HomeStato.Voce.ARCHIVIO -> applicazione.navigazione.vai(Pagina.ARCHIVIO, false)
                // This entry leads nowhere.
                top.comunicazione.player.core.HomeStato.Voce.FORUM -> {}
                top.comunicazione.player.core.HomeStato.Voce.STAFFETTE -> applicazione.navigazione.vai(top.comunicazione.player.android.MenuLaterale.PAGINA_SCARICATI, false)
                top.comunicazione.player.core.HomeStato.Voce.PRIVACY -> {
                    applicazione.azione("xxx", "privacy in dashboard")
                    val privacy = SceltaPrivacy(applicazione, applicazione.scope, "xxx")
                    privacy.suMessaggio = { messaggio -> suAvviso(messaggio) }
                    privacy.commuta()
                }
            }
        }

        /**
         * Conferma il nome scritto (senza spazi ai lati, al massimo 24 caratteri)
         * se non è vuoto e cambia quello della bozza.
         */
        fun PaginaProfiloconfermaNome(testo: MutableState<String>, bozza: MutableState<GestioneProfili.Bozza>) {
            // Spaces are trimmed before the 24-character cut. A blank or unchanged name leaves the
            // draft as it is.
            val nome = testo.value.trim().take(24)
            if (nome.isNotBlank() && nome != bozza.value.nome) {
                bozza.value = bozza.value.copy(nome = nome)
            }
        }

        /**
         * Riceve un PIN di quattro cifre: la prima volta lo tiene da confermare,
         * la seconda lo confronta con il primo.
         */
        fun PaginaProfilopinScritto(
            profilo: PinDelProfilo,
            applicazione: Applicazione,
            primoPin: MutableState<String?>,
            errore: MutableState<Boolean>,
            testo: MutableState<String?>,
            ridisegnoCampo: ParcelableSnapshotMutableIntState,
            ridisegnoTastiera: ParcelableSnapshotMutableIntState,
            bozza: MutableState<GestioneProfili.Bozza>,
            impronta: MutableState<String?>,
            modificato: MutableState<Boolean>,
            sceltaPin: MutableState<Boolean>,
            pin: String,
        ) {
            // Anything other than exactly four digits is ignored and leaves every state untouched.
            if (!Regex("^[0-9]{4}$").matches(pin)) return
            val primo = primoPin.value
            // First entry: the PIN is kept for confirmation and the field is emptied. Bumping both
            // counters redraws the field and the keypad.
            if (primo == null) {
                primoPin.value = pin
                errore.value = false
                testo.value = ""
                ridisegnoCampo.intValue += 1
                ridisegnoTastiera.intValue += 1
                return
            }
            if (primo == pin) {
                testo.value = null
                primoPin.value = null
                val attuale = bozza.value
                val nuovaImpronta = Parentale.impronta(pin)
                // Il PIN della bozza cambia solo se si sta modificando quello scelto.
                val pinAttuale = attuale.pin
                // The edit flag is cleared whatever the outcome, so a later confirmation cannot
                // reuse it.
                val valido = profilo.modifica && pinAttuale != null && pinAttuale == profilo.pinAllaScelta
                profilo.modifica = false
                val nuovo = if (valido) PinDelProfilo.PinNuovo(attuale.copy(pin = nuovaImpronta)) else null
                // Outside a valid edit, the hash goes into impronta and the draft is not changed.
                if (nuovo == null) {
                    impronta.value = Parentale.impronta(pin)
                    return
                }
                applicazione.azione("profili", "pin modificato ${bozza.value.n}")
                bozza.value = nuovo.bozza
                PaginaProfilosetModificato(modificato, true)
                PaginaProfilosetSceltaPin(sceltaPin, false)
                return
            }
            // On a mismatch the first PIN is forgotten, so the user restarts from the first entry.
            suAvviso("I due PIN non coincidono: riprova")
            errore.value = true
            primoPin.value = null
            testo.value = ""
            ridisegnoCampo.intValue += 1
            ridisegnoTastiera.intValue += 1
        }

        fun PaginaSchedagetMappa(stato: MutableState<out Map<*, *>>): Map<*, *> = stato.value

        fun PaginaSeriegetMappa(stato: MutableState<out Map<*, *>>): Map<*, *> = stato.value
    }
}
