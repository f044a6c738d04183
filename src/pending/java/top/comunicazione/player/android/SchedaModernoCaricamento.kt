/*
 * Loads the parts of a detail card at the same time: info, related titles and the section's
 * allowed categories each run in their own child coroutine. The function returns only after all
 * three have finished. Each result is written into the MutableState passed in, and the category
 * results are written through sulMainScheda.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Xui

internal suspend fun caricaSchedaModerno(
    app: Applicazione, t: Titolo, serie: Boolean,
    scheda: MutableState<ContenutoScheda?>, info: MutableState<Info?>,
    correlati: MutableState<List<Titolo>?>, sezione: String, filtro: Filtro,
    ammesse: MutableState<Set<String>>, nomiCat: MutableState<Map<String, String>>,
) = coroutineScope {
    launch { caricaInfo(app, t, serie, scheda, info) }
    launch { caricaCorrelati(app, serie, t, correlati) }
    // Categorie della sezione: si filtrano e si applicano sul main; se qualcosa va storto si applica il ripiego.
    launch {
        try {
            val elenco = app.catalogo.categorie(sezione).mapNotNull {
                // Entries that are not maps are dropped. A missing id becomes an empty string and
                // is removed by the filter below.
                val m = it as? Map<*, *> ?: return@mapNotNull null
                Categoria(Xui.stringa(m["category_id"]).orEmpty(), Xui.stringa(m["category_name"]).orEmpty())
            }.filter { c -> c.id.isNotEmpty() }
            val categorie = filtro.categorie(sezione, elenco)
            // dei is used as a predicate that decides which categories contribute their names to
            // nomiCat.
            val dei = filtro.titoli(sezione, elenco)
            sulMainScheda {
                ammesse.value = categorie.map { c -> c.id }.toSet()
                nomiCat.value = elenco.filter { c -> dei(c) }.associate { c -> c.id to c.nome }
            }
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            sulMainScheda { ammesse.value = emptySet() }
        }
    }
}
