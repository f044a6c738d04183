package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Xui

private suspend fun caricaCategorie(
    app: Applicazione,
    filtro: FiltroXxx,
    catLive: MutableState<List<Categoria>>,
    catFilm: MutableState<List<Categoria>>,
) {
    val xxx: Map<String, List<Categoria>> =
        listOf("live", "movies").associateWith { sezione ->
            // a failed load counts as an empty section
            val cats =
                try {
                    app.catalogo
                        .categorie(sezione)
                        .filterIsInstance<Map<String, Any?>>()
                        .map { r -> Categoria(Xui.stringa(r["category_id"]).orEmpty(), Xui.stringa(r["category_name"]).orEmpty()) }
                        .filter { it.id.isNotEmpty() }
                } catch (e: CancellationException) {
                    // Cancellation must propagate; the generic catch below would otherwise turn it
                    // into an empty section.
                    throw e
                } catch (e: Exception) {
                    emptyList()
                }
            // Stores the unfiltered list, empty after a failure, before any profile filtering.
            app.ricordaCategorie(sezione, cats)
            cats
        }

    // When false, both sections are published as empty lists.
    val inSchermoXxx = !filtro.profilo.bambino && filtro.profilo.conXxx
    for ((sezione, caricate) in xxx) {
        val filtrate =
            if (inSchermoXxx) {
                val adulte =
                    if (!filtro.profilo.bambino && !filtro.xxxSpento) {
                        val tipo =
                            when (sezione) {
                                "movies" -> "film"
                                "series" -> "serie"
                                else -> "live"
                            }
                        Categorie.righe(tipo, caricate, filtro.preferenze, { false })
                            .filter { !it.off && it.adulta }
                            .map { it.cat }
                    } else {
                        emptyList()
                    }
                // Separators are removed even from adult categories.
                adulte.filter { !Separatori.isSeparatore(it.nome) }
            } else {
                emptyList()
            }
        // Both sections finish loading before either is published, each written separately on
        // Main.
        withContext(Dispatchers.Main) { aggiornaCategoria(sezione, filtrate, catLive, catFilm) }
    }
}
