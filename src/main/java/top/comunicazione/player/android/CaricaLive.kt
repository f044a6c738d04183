/*
 * Rebuilds the live view as one synthetic category covering every loaded category and filters
 * channels by category id; the loaded flag stays false from the start of the rebuild until the
 * guide list is entered.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.LiveStato

// Carica le categorie live nello stato (sul dispatcher IO), poi prepara l'elenco
// della guida, segna la live come caricata e fa ridisegnare la pagina.
suspend fun caricaLive(
    live: LiveStato,
    elenco: GuidaElenco,
    catLive: MutableState<List<Categoria>?>,
    liveCaricata: MutableState<Boolean>,
    versione: MutableIntState,
) {
    // With no categories loaded yet, nothing changes, not even the loaded flag.
    val cats = catLive.value ?: return
    liveCaricata.value = false
    val ammesse = cats.map { it.id }.toHashSet()
    // Ids are hashed once, so each channel check is a set lookup; an empty category list admits no
    // channel.
    live.ammessoCanale = { it.categoryId in ammesse }
    withContext(Dispatchers.IO) {
        live.xxxLive = cats
        live.senzaCategorie = false
        live.fuoriDalCatalogo = cats.map { it.id }.toHashSet()
        live.adulte = live.fuoriDalCatalogo
        live.conTutti = false
        live.categorie = listOf(Categoria("xxx_live", "Live"))
        live.apri("xxx_live", spostaFuoco = false)
        live.indiceCategoria = 0
        live.zona = LiveStato.Zona.LISTA
        live.indiceLista = 0
    }
    elenco.prepara("Live") { false }
    elenco.entra(canale = null, tocca = false)
    liveCaricata.value = true
    Ordine.Xxxridisegna(versione)
}
