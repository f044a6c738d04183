/*
 * Loads a list of titles for the given id and filters it by category. The id is checked against
 * six special ids, which read from the app's favourites, continue-watching or full catalogue, or
 * from the top, recent and seasons state lists. Any other id is loaded as a category of the
 * section. The same six ids then choose between the list filter and the title filter.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

/** Carica i titoli della lista o della categoria indicata e li filtra: le liste
 *  speciali usano il filtro delle liste, le categorie quello dei titoli. */
internal suspend fun caricaEsito(
    id: String,
    pref: String,
    app: Applicazione,
    serie: Boolean,
    cont: String,
    top: String,
    recenti: String,
    stagioni: String,
    tutti: String,
    sezione: String,
    topTitoli: MutableState<List<Titolo>>,
    recentiTitoli: MutableState<List<Titolo>>,
    stagioniTitoli: MutableState<List<Titolo>>,
    erroreCaricamento: MutableState<String?>,
    ammessoLista: MutableState<(String?) -> Boolean>,
    ammessoTitolo: MutableState<(String?) -> Boolean>,
): List<Titolo> {
    // Branches are checked in order, so if two special ids were equal, the earlier branch would
    // win.
    val titoli =
        when (id) {
            pref -> app.preferitiVod(serie)
            cont -> app.continuaVod(serie)
            top -> topTitoli.value
            recenti -> recentiTitoli.value
            stagioni -> stagioniTitoli.value
            tutti -> app.catalogoIntero(sezione, serie)
            else ->
                try {
                    // Entries that are not maps are dropped without any error before each
                    // remaining entry is turned into a title.
                    app.catalogo.canali(sezione, id).filterIsInstance<Map<*, *>>().map { Vod.titoloDa(it, serie) }
                } catch (ce: CancellationException) {
                    // Rethrown so that coroutine cancellation still propagates instead of being
                    // recorded as a load error.
                    throw ce // cancellazione, non un errore di caricamento
                } catch (e: Exception) {
                    // Records the failing id in shared state and falls back to an empty list, so
                    // the function returns no titles.
                    erroreCaricamento.value = id
                    emptyList()
                }
        }
    // The chosen predicate is read once here, so later changes to the state do not affect this
    // call.
    val ammesso = (if (id == pref || id == cont || id == top || id == recenti || id == stagioni || id == tutti) ammessoLista else ammessoTitolo).value
    return titoli.filter { ammesso(it.categoryId) }
}
