/*
 * Builds the grouped search results for the current text and publishes them in two Compose states.
 * It clears both states when search is off or the text is blank. Otherwise it adds the in-memory
 * films of the known categories to the shared index, snapshots that index, and then matches
 * channels, categories and films on the Default dispatcher.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxIndiceFilm
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato

// Dopo una breve pausa aggiunge all'indice i film delle categorie note, poi raggruppa canali,
// categorie e film che corrispondono al testo cercato, fuori dal thread principale.
internal suspend fun aggiornaRicerca(stato: XxxStato, testoRicerca: String, live: LiveStato, categorieFilm: List<Categoria>, app: Applicazione, indice: XxxIndiceFilm, gruppi: MutableState<List<XxxRicerca.Gruppo>>, gruppiDi: MutableState<String>) {
    // Clearing gruppiDi as well keeps the groups and the text they belong to consistent.
    if (!stato.inRicerca || testoRicerca.isBlank()) {
        gruppi.value = emptyList()
        gruppiDi.value = ""
        return
    }
    // The pause is a cancellable suspension point, so if the coroutine is cancelled now, nothing
    // below runs.
    delay(150)
    val progressoLive = live.lista
    val catFilm = categorieFilm
    app.xxxCatalogo.filmInMemoria().forEach { raccolto ->
        val idCategorie = catFilm.map { it.id }
        if (raccolto.categoria in idCategorie) indice.aggiungi(raccolto)
    }
    val indiceCumulativo: List<XxxRicerca.Voce>
    // Copying under the lock on indice gives the background matching a fixed list.
    synchronized(indice){ indiceCumulativo = ArrayList(indice.voci) }
    gruppi.value = withContext(Dispatchers.Default) {
        val termine = testoRicerca
        // An empty folded term yields no groups, yet gruppiDi below still records the text.
        if (XxxRicerca.piega(termine).isEmpty()) return@withContext emptyList()
        // There is at most one group per type, and a type with no matches adds none, so the list
        // holds zero to three groups.
        val risultato = ArrayList<XxxRicerca.Gruppo>(3)
        XxxRicerca.ordina(termine, progressoLive) { it.aVideo }
            .map { XxxRicerca.Voce(XxxRicerca.Tipo.CANALE, it.streamId, it.aVideo, it.categoryId) }
            .takeIf { it.isNotEmpty() }
            ?.let { risultato.add(XxxRicerca.Gruppo(XxxRicerca.Tipo.CANALE, it, XxxRicerca.conta(termine, progressoLive) { canale -> canale.aVideo })) }
        XxxRicerca.ordina(termine, catFilm) { XxxRicerca.nomeCategoria(it.nome) }
            .map { XxxRicerca.Voce(XxxRicerca.Tipo.CATEGORIA, it.id, XxxRicerca.nomeCategoria(it.nome)) }
            .takeIf { it.isNotEmpty() }
            ?.let { risultato.add(XxxRicerca.Gruppo(XxxRicerca.Tipo.CATEGORIA, it, XxxRicerca.conta(termine, catFilm) { categoria -> XxxRicerca.nomeCategoria(categoria.nome) })) }
        XxxRicerca.ordina(termine, indiceCumulativo) { it.nome }
            .takeIf { it.isNotEmpty() }
            ?.let { risultato.add(XxxRicerca.Gruppo(XxxRicerca.Tipo.FILM, it, XxxRicerca.conta(termine, indiceCumulativo) { voce -> voce.nome })) }
        risultato
    }
    // This is set after gruppi, so it names the text that produced the groups now shown.
    gruppiDi.value = testoRicerca
}
