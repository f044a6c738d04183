/*
 * Loads the raw Live categories from the catalog, turns them into Categoria values and records
 * them. It then works out the visible ids, a title predicate, the hidden adult and separator ids
 * and the xxx flag. All state writes go into one AggiornaStatoLambda handed to sulMain, so a
 * failure at any earlier step publishes nothing.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Xui

/** Carica le categorie Live, le filtra e pubblica il risultato nello stato della home. */
internal suspend fun caricaCategorieLive(
    app: top.comunicazione.player.android.Applicazione,
    filtro: top.comunicazione.player.core.Filtro,
    bambino: Boolean,
    xxxAccese: SnapshotStateMap<String, Boolean>,
    ammessoLive: MutableState<(String) -> Boolean>,
    catLive: MutableState<Set<String>?>,
    adulteCerca: MutableState<Set<String>>,
    nomiCatLive: MutableState<Map<String, String>>,
) {
    try {
        val raw = app.catalogo.categorie("live")
        // Entries that are not maps are dropped, and a missing id or name becomes an empty string.
        // A category with no category_id, such as one with only a name "News", is then filtered
        // out.
        val completo =
            raw.mapNotNull { it as? Map<String, Any?> }
                .map {
                    top.comunicazione.player.core.Categoria(
                        Xui.stringa(it["category_id"]).orEmpty(),
                        Xui.stringa(it["category_name"]).orEmpty(),
                    )
                }.filter { it.id.isNotEmpty() }
        // The full list is recorded before filtering, under the selected playlist's name, which is
        // null when nothing is selected.
        app.ricordaCategorie("live", app.archivio.selezionata()?.playlistName, completo)
        val filtrato = filtro.categorie("live", completo)
        // Categorie nascoste: adulte e separatori.
        val nascosti = Parentale.idAdulte(completo) + Separatori.idCategorie(completo)
        // A title id is admitted only if the filter's title predicate accepts it and it is not
        // among the hidden ids.
        val ammesso = FiltroCategorieLambda(filtro.titoli("live", completo), nascosti, 0)
        // Visible ids are the filtered categories minus the hidden ones.
        val visibili = filtrato.filter { it.id !in nascosti }.map { it.id }.toSet()
        // conXxx is computed on a copy of the filtered list, taken before hidden ids are removed.
        val conXxx = MenuLaterale.conXxx(bambino, ArrayList(filtrato))
        sulMain(
            AggiornaStatoLambda(
                ammesso,
                visibili,
                xxxAccese,
                conXxx,
                nascosti,
                completo,
                ammessoLive,
                catLive,
                adulteCerca,
                nomiCatLive,
            ),
        )
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        // Cancellation is rethrown so the generic catch below does not swallow coroutine
        // cancellation.
        throw e
    } catch (_: Exception) {
        // Errori di caricamento ignorati: lo stato resta invariato.
    }
}
