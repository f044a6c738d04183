/*
 * Starts two independent coroutines in the caller's scope: one loads the squadra page into
 * `fallita` and `pagina`, the other builds the live-category filter states. The filter coroutine
 * keeps only live categories that are not adult or separators. It sets `ammessoLive` before
 * `catLive` and `nomiCatLive`, so a reader may briefly see the filter without the ids or names.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Xui

/** Il filtro dei titoli senza le categorie [esclusi] (adulte e separatori). */
internal fun ((String) -> Boolean).filtroAmmessi(esclusi: Set<String>): (String) -> Boolean = { it !in esclusi && this(it) }

/** Avvia il caricamento della squadra e, in parallelo, delle categorie live con i relativi filtri. */
internal fun CoroutineScope.avviaCaricamentoSquadra(
    app: Applicazione,
    squadra: Squadre.Squadra,
    richiesta: PaginaSquadra.Richiesta,
    fallita: MutableState<Boolean>,
    pagina: MutableState<Squadre.Pagina?>,
    filtro: Filtro,
    ammessoLive: MutableState<((String) -> Boolean)?>,
    catLive: MutableState<Set<String>?>,
    nomiCatLive: MutableState<Map<String, String>?>,
) {
    launch { caricaSquadra(app, squadra, richiesta, fallita, pagina) }
    launch {
        try {
            // Entries that are not maps are dropped, and missing fields become empty strings.
            // Categories whose id ends up empty are then removed.
            val categorie = app.catalogo.categorie("live").filterIsInstance<Map<*, *>>().map {
                Categoria(Xui.stringa(it["category_id"]).orEmpty(), Xui.stringa(it["category_name"]).orEmpty())
            }.filter { it.id.isNotEmpty() }
            val minore = filtro.categorie("live", categorie)
            // Ids that are always excluded: adult categories plus separators.
            val adulte = Parentale.idAdulte(categorie) + Separatori.idCategorie(categorie)
            // Any string in `adulte` is rejected before the `filtro.titoli` predicate is asked.
            // For example, with `adulte = {"7"}` the result for "7" is false whatever the
            // predicate says.
            ammessoLive.value = filtro.titoli("live", categorie).filtroAmmessi(adulte)
            catLive.value = minore.map { it.id }.filterNot { it in adulte }.toSet()
            // Names cover every category, excluded ones included.
            nomiCatLive.value = categorie.associate { it.id to it.nome }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops with its scope. Any other failure
            // leaves the three live states untouched.
            throw e
        } catch (_: Exception) {
        }
    }
}
