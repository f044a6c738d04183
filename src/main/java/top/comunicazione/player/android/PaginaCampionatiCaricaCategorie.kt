/*
 * Fetches the live categories, turns each map entry into a Categoria, and publishes two results
 * into Compose state: a predicate deciding whether an item may be shown and the id set of allowed
 * categories. A failed fetch returns with neither state changed, and cancellation is always
 * rethrown.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Xui

// Carica le categorie live dal catalogo: ne ricava il filtro degli elementi ammessi e
// l'insieme degli id delle categorie ammesse, escluse quelle per adulti e i separatori.
suspend fun caricaCategorieLive(
    app: Applicazione,
    filtro: Filtro,
    ammessoLive: MutableState<((Map<String, Any?>) -> Boolean)?>,
    catLive: MutableState<Set<String>?>,
) {
    val lista = try {
        app.catalogo.categorie("live")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return
    }
    try {
        val voci = lista
            .mapNotNull { r ->
                @Suppress("UNCHECKED_CAST")
                val mappa = r as? Map<String, Any?>
                // Entries that are not maps are dropped, and entries whose category_id yields no
                // string are removed by the filter below.
                mappa?.let {
                    Categoria(
                        Xui.stringa(it["category_id"]) ?: "",
                        Xui.stringa(it["category_name"]) ?: "",
                    )
                }
            }
            .filter { it.id.isNotEmpty() }
        val ammesse = filtro.categorie("live", voci)
        // Adult and separator ids are excluded both from the predicate and from catLive.
        val tutte = Parentale.idAdulte(voci) +
            Separatori.idCategorie(voci)
        val titoli = filtro.titoli("live", voci)
        // An item without a String category_id is not excluded here and is judged by titoli on an
        // empty id.
        ammessoLive.value = { item ->
            (item["category_id"] as? String) !in tutte && titoli(item["category_id"] as? String ?: "")
        }
        // This is set after ammessoLive, so an error here leaves the predicate updated but catLive
        // unchanged.
        catLive.value = ammesse.filter { it.id !in tutte }.map { it.id }.toSet()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Dati inattesi: l'errore viene ignorato.
    }
}
