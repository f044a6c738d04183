/*
 * Returns the `LazyListScope` builder for the squadra page. First it adds status items chosen from
 * whether `elementi` is empty, `caricamento` and `errore`. Then it adds one `rigaTorstAccount` row
 * per `RigaPagina`, keyed by its id. Most parameters are only passed through to the item
 * composables.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Squadre

/** Contenuto lazy della pagina squadra: caricamento, stato vuoto, tasto e righe della lista. */
private fun contenutoLazy(
    elementi: ArrayList<RigaPagina>,
    caricamento: Boolean,
    errore: Boolean,
    stato: SquadraStato,
    numeroPagina: Int,
    squadra: Squadre.Squadra,
    fallita: MutableState<Boolean>,
    pagina: MutableState<Int>,
    ammessoLive: MutableState<(String) -> Boolean?>,
    app: Applicazione,
    sopra: SquadraSopra,
    inCorsoState: MutableState<Boolean>,
    preferiti: List<*>,
    torstConTassi: List<RigaPagina>,
    visibili: List<RigaPagina>,
    primo: Int,
    ultimo: Int,
    prossimoPagina: String?,
    catLive: MutableState<Set<String>?>,
    nomiCatLive: MutableState<Map<String, String>?>,
    isFav: MutableState<Boolean?>,
): LazyListScope.() -> Unit = {
    if (elementi.isEmpty() && caricamento && !errore) {
        // An empty list that is loading without error shows only the "carico" placeholder.
        item("carico") { rigaTastiScheda(numeroPagina, 1, stato) }
    } else if (elementi.isEmpty()) {
        // Any other empty case, whether idle or failed, shows "vuota".
        item("vuota") { paginaAccount(squadra, numeroPagina, fallita, pagina) }
    }
    if (elementi.isEmpty() && !caricamento && !errore) {
        // Only an empty, idle, error-free list adds "tasto" after "vuota", so an error shows
        // "vuota" alone. Row keys come from `riga.id`, so ids in `elementi` must be unique for the
        // lazy list.
        item("tasto") { tastoScheda(stato, numeroPagina, ammessoLive, app, sopra, inCorsoState) }
    }
    itemsIndexed(elementi, key = { _, riga -> riga.id }) { indice, riga ->
        rigaTorstAccount(
            riga = riga,
            indice = indice,
            primo = primo,
            ultimo = ultimo,
            elementi = elementi,
            errore = errore,
            stato = stato,
            numeroPagina = numeroPagina,
            squadra = squadra,
            prossimoPagina = prossimoPagina,
            app = app,
            preferiti = preferiti,
            torstConTassi = torstConTassi,
            visibili = visibili,
            catLive = catLive,
            nomiCatLive = nomiCatLive,
            isFav = isFav,
        )
    }
}
