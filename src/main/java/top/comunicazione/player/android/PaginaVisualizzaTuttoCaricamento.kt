/*
 * Loads the titles for a view-all page and writes the outcome into Compose states supplied by the
 * caller. esegui resets paging and flags, picks an initial set of sort orders, then runs
 * caricamento. caricamento tries, in order, a local list, an already active fallback, a catalog
 * category, and finally page 1 from the server. A non-cancellation exception only raises fallita,
 * and the fallback list replaces a missing or empty server page.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import java.util.concurrent.CancellationException

import top.comunicazione.player.core.OrdiniPagina
import top.comunicazione.player.core.OrdiniPagina.Ordine
import top.comunicazione.player.core.PilloleGenere
import top.comunicazione.player.core.RaggruppaTitoli
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato
import top.comunicazione.player.core.Vod

class PaginaVisualizzaTuttoCaricamento(
    val serverId: String?,
    val stato: VisualizzaTuttoStato,
    val richiesta: VisualizzaTutto.Richiesta,
    val qualitaNota: (Titolo) -> String?,
    val app: Applicazione,
    val intera: Boolean,
    val caricata: MutableState<VisualizzaTutto.Sorgente?>,
    val sorgente: MutableState<VisualizzaTutto.Sorgente>,
    val titoli: MutableState<List<Titolo>>,
    val paginaCorrente: MutableIntState,
    val pagine: MutableIntState,
    val totale: MutableState<Int?>,
    val ripiegata: MutableState<Boolean>,
    val fallita: MutableState<Boolean>,
    val caricando: MutableState<Boolean>,
    val genereDi: MutableState<(String?) -> String?>,
    val serie: Boolean,
    val ammesso: (String?) -> Boolean,
    val pillole: MutableState<List<PilloleGenere.Pillola>>,
    val serverSez: String?,
) {
    /**
     * Shows the fallback list as one locally grouped page with the three fixed orders, no category
     * names and no genre lookup. The total is the size after grouping.
     */
    private fun ripiega(
        ripiegata: MutableState<Boolean>,
        titoli: MutableState<List<Titolo>>,
        paginaCorrente: MutableIntState,
        pagine: MutableIntState,
        totale: MutableState<Int?>,
        genereDi: MutableState<(String?) -> String?>,
        lista: List<Titolo>,
    ) {
        ripiegata.value = true
        stato.configuraOrdini(OrdiniPagina.TRE)
        titoli.value =
            RaggruppaTitoli.unisci(
                stato.sulPosto(lista),
                emptyMap(),
                qualitaNota,
            )
        paginaCorrente.intValue = 1
        pagine.intValue = 1
        totale.value = titoli.value.size
        genereDi.value = { null }
    }

    suspend fun esegui() {
        // A new source clears everything, including the total. Recording it in caricata sends the
        // next call with the same source to the second branch.
        if (caricata.value != sorgente.value) {
            titoli.value = emptyList()
            paginaCorrente.intValue = 0
            pagine.intValue = 1
            caricata.value = sorgente.value
            totale.value = null
        } else if (serverId != null && !ripiegata.value) {
            titoli.value = emptyList()
            paginaCorrente.intValue = 0
            pagine.intValue = 1
        }
        fallita.value = false
        caricando.value = true
        // Sets the orders before loading. For server data they are replaced once the page reports
        // which orders it offers.
        stato.configuraOrdini(
            if (richiesta.locali != null ||
                sorgente.value.categoria != null ||
                ripiegata.value
            ) {
                OrdiniPagina.TRE
            } else {
                OrdiniPagina.voci(null, OrdiniPagina.eXui(serverId))
            },
        )
        try {
            caricamento()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fallita.value = true
        }
        caricando.value = false
    }

    private suspend fun caricamento() {
        val locali = richiesta.locali
        if (locali != null) {
            titoli.value =
                RaggruppaTitoli.unisci(
                    stato.sulPosto(locali),
                    emptyMap(),
                    qualitaNota,
                )
            genereDi.value = { null }
            totale.value = titoli.value.size
            return
        }
        // Once the fallback is active, it is reused on later loads instead of asking the server
        // again.
        val ripiego = richiesta.ripiego
        if (ripiegata.value && ripiego != null) {
            ripiega(ripiegata, titoli, paginaCorrente, pagine, totale, genereDi, ripiego)
            return
        }
        val categoria = sorgente.value.categoria
        if (categoria != null) {
            // Non-map entries are skipped, and titles whose categoryId fails ammesso or whose name
            // Separatori.e accepts are dropped.
            val tutti =
                app.catalogo
                    .canali(sorgente.value.sezione, categoria.id)
                    .mapNotNull { it as? Map<*, *> }
                    .map { mappa -> Vod.titoloDa(mappa, serie) }
                    .filter { ammesso(it.categoryId) }
                    .filterNot { Separatori.e(it.nome) }
            val nomeCategoria = sorgente.value.nome
            titoli.value =
                RaggruppaTitoli.unisci(
                    stato.sulPosto(tutti),
                    mapOf(categoria.id to (nomeCategoria ?: "")),
                    qualitaNota,
                )
            genereDi.value = { nomeCategoria }
            // Aggiorna il conteggio della pillola di questa categoria
            pillole.value =
                pillole.value.map {
                    // Both id and section must match, so the same category id in another section
                    // keeps its count.
                    if (it.categoria?.id == categoria.id &&
                        it.sezione == sorgente.value.sezione
                    ) {
                        it.copy(n = titoli.value.size)
                    } else {
                        it
                    }
                }
            totale.value = titoli.value.size
            return
        }
        // Without a serverId the load ends here and leaves the states as they are. Only page 1 is
        // requested.
        val pagina =
            paginaServer(
                serverSez,
                serverId ?: return,
                app,
                richiesta,
                stato,
                1,
            )
        // A missing page is replaced by the fallback list, even an empty one.
        if (pagina == null && ripiego != null) {
            ripiega(ripiegata, titoli, paginaCorrente, pagine, totale, genereDi, ripiego)
            return
        }
        // Risposta valida ma vuota: si ripiega sulla lista di riserva, se c'e'
        if (pagina?.n == 0 && ripiego?.isNotEmpty() == true) {
            ripiega(ripiegata, titoli, paginaCorrente, pagine, totale, genereDi, ripiego!!)
            return
        }
        // This failure is set directly because no exception was thrown.
        if (pagina == null) {
            fallita.value = true
            return
        }
        titoli.value =
            serverTitoli(serverSez, richiesta, pagina)
        paginaCorrente.intValue = pagina.pagina
        pagine.intValue = pagina.pagine
        // A null code is passed to etichette as an empty string.
        genereDi.value = { codice ->
            richiesta.etichette?.invoke(codice ?: "")
        }
        // intera overrides the lookup just set, so no genre is shown.
        if (intera) {
            genereDi.value = { null }
        }
        // The total is known only when the page reports conN.
        totale.value = if (pagina.conN) pagina.n else null
        stato.configuraOrdini(OrdiniPagina.voci(pagina.ordini, OrdiniPagina.eXui(serverId)))
        // Se l'ordine scelto non e' tra quelli offerti, si passa al predefinito
        if (stato.ordine != Ordine.RANGO &&
            stato.ordine !in stato.ordini
        ) {
            // RANGO is kept even when not offered. Otherwise PREDEFINITO_GENERE is chosen if
            // offered, else the first order.
            stato.ordine =
                stato.ordini.find { it == OrdiniPagina.PREDEFINITO_GENERE }
                    ?: stato.ordini.first()
            // The saved index is reset because the order changed, and mosse is incremented.
            stato.indice = 0
            stato.mosse += 1
        }
    }
}
