package top.comunicazione.player.android

import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.RitornoLista

/**
 * Riapre la categoria del ritorno e aggancia gli indici di categoria e lista sul titolo.
 * Restituisce true se la categoria è stata riaperta, false altrimenti.
 *
 * - [titoloId] "-" vale come nessun titolo: si aggancia solo la categoria
 * - indici non trovati: aggancio alla riga 0
 * - categoria assente, non più in elenco o protetta da PIN: nessun ritorno
 */
internal fun RitornoLista.Ritorno.ritornoLive(stato: LiveStato): Boolean {
    val titolo = titoloId?.takeIf { titolo -> titolo != "-" }
    val cat = categoria
        ?.takeIf { id -> stato.categorie.any { cat -> cat.id == id } }
        ?.takeIf { id -> !stato.conPin(id) } // categoria protetta da PIN: non si riapre
        ?: return false
    // The category is reopened only when it is not already the active one.
    if (stato.categoriaAttiva != cat) stato.apri(cat, false)
    val i = stato.categorie.indexOfFirst { c -> c.id == cat }
    stato.indiceCategoria = if (i < 0) 0 else i
    val pos = if (titolo != null) {
        stato.lista.indexOfFirst { canale -> canale.streamId == titolo }
    } else -1 // categoria e basta
    stato.indiceLista = if (pos < 0) 0 else pos
    // A title not found in a non-empty list still lands in the list, on row 0.
    stato.zona = if (stato.lista.isEmpty() || titolo == null) LiveStato.Zona.CATEGORIE
    else LiveStato.Zona.LISTA
    // The return is cleared once applied.
    stato.ritorno = null
    // anteprima solo se chiesta dal ritorno, consentita dallo stato e su un canale senza PIN
    if (anteprima && pos >= 0 && stato.anteprimaDaSola() && !stato.canaleConPin(stato.lista[pos])) {
        stato.anteprima(stato.lista[pos], false)
    }
    return true
}
