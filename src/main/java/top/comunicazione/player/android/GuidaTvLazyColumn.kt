/*
 * Supplies the TV guide's rows as LazyColumn content. Because it is a function on LazyListScope,
 * it can be handed straight to the list as its content block. Each row index becomes a GuidaItem
 * that shares the same state, focus, active category and selection callback, and is keyed by
 * category and channel so items stay matched when rows change.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope

import java.util.ArrayList

import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.LiveStato

class GuidaTvLazyColumn(
    val righe: ArrayList<top.comunicazione.player.core.GuidaElenco.Riga>,
    val stato: LiveStato,
    val fuoco: top.comunicazione.player.core.GuidaFuoco,
    val elenco: top.comunicazione.player.core.GuidaElenco,
    val categoriaAttiva: Int,
    val applicazione: Applicazione,
    val adesso: Long,
    val profiloAvatar: String,
    val onScegli: (Canale, top.comunicazione.player.core.GuidaElenco.Riga) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // contentType is null for every row, so all rows count as one type. Keys look like
        // "sport/42" for a channel with streamId 42, or "sport/vuota" and "sport/separatore" for a
        // row without a channel.
        scope.items(
            righe.size,
            { indice: Int -> chiaveRiga(righe[indice]) },
            { _: Int -> null }
        ) { indice ->
                GuidaItem(
                    indice,
                    righe,
                    stato,
                    fuoco,
                    elenco,
                    categoriaAttiva,
                    applicazione,
                    adesso,
                    profiloAvatar,
                    onScegli
                )
        }
    }
}

/** Chiave di una riga della guida: la categoria e il canale, o la riga senza canale della categoria. */
private fun chiaveRiga(riga: top.comunicazione.player.core.GuidaElenco.Riga): String =
    riga.categoria.id + "/" + (riga.canale?.streamId ?: if (riga.vuota) "vuota" else "separatore")
