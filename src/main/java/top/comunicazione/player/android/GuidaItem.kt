package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import java.util.ArrayList

import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.GuidaFuoco
import top.comunicazione.player.core.LiveStato

/**
 * Una riga della lista-guida: o SEPARATORE di categoria o riga-canale.
 *
 * La riga-canale mostra il canale con i suoi dati di guida (EPG) letti dallo
 * stato della guida; al click passa a `suCanale` la categoria della riga e il canale.
 */
@Composable
fun LazyItemScope.GuidaItem(
    index: Int,
    items: ArrayList<GuidaElenco.Riga>,
    stato: LiveStato,
    fuoco: GuidaFuoco,
    elenco: GuidaElenco,
    iFuoco: Int,
    app: Applicazione,
    adessoS: Long,
    formatoOra: String,
    suCanale: (Canale, GuidaElenco.Riga) -> Unit,
) {
    val riga = items[index]
    val canale = riga.canale
    // A null canale marks a category separator row, which draws only the separator and stops here.
    if (canale == null) {
        // Riga SEPARATORE di categoria.
        SeparatoreGuida(riga, stato)
        return
    }
    // Riga-CANALE. Focus visivo solo se il fuoco non e' in colonna ne' sulle categorie
    // e sta proprio su questa riga.
    val inConteggio = !fuoco.inColonna && !elenco.inCategorie
    // Highlight only when focus is in this list, not the column or categories, and on this row.
    val focus = inConteggio && index == iFuoco
    val preferiti = app.guida
    val preferito = preferiti.canali[canale.streamId]
    RigaGuida(
        canale,
        preferito,
        focus,
        adessoS,
        formatoOra,
        { suCanale(canale, riga) },
    )
}
