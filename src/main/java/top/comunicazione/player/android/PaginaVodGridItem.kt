/*
 * Draws one cell of a grid of titles, called with a grid item scope and an index. Each call picks
 * the title at that index, decides whether it is highlighted, and builds a tap handler and a
 * long-press handler. It then hands the card to Ordine.SchedaTitolo. Most of the state the class
 * holds is passed unchanged into the long-press handler, so that handler and the page share the
 * same loading, focus, list and filter state.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine.Etichette


// Tastiera: un titolo evidenziato (iTit) solo senza touch, se il focus non e' sulle categorie e non su un puntino.

class PaginaVodGridItem(
    private val items: List<Titolo>,
    private val touch: Boolean,
    private val menuTc: MenuTelecomando,
    private val app: Applicazione,
    private val sezione: String,
    private val inTop: Boolean,
    private val etichette: Etichette?,
    private val serie: Boolean,
    private val zonaCategorie: MutableState<Boolean>,
    private val iTit: MutableIntState,
    private val scope: CoroutineScope,
    private val carichi: MutableIntState,
    private val attiva: MutableState<String>,
    private val ultimoCarica: AtomicInteger,
    private val elenco: TitoliOrdinati,
    private val fuocoDopoCarica: Ref.BooleanRef,
    private val erroreCaricamento: MutableState<String?>,
    private val primoVisibile: MutableIntState,
    private val topTitoli: MutableState<List<Titolo>>,
    private val recentiTitoli: MutableState<List<Titolo>>,
    private val stagioniTitoli: MutableState<List<Titolo>>,
    private val ammessoLista: MutableState<(String?) -> Boolean>,
    private val ammessoTitolo: MutableState<(String?) -> Boolean>,
    private val categorie: MutableState<List<Categoria>>,
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, i: Int) {
            // The index must be valid for items, because get throws when it is out of range.
            val titolo: Titolo = items.get(i)
            // The state values are read during composition, so a change to iTit or zonaCategorie
            // recomposes the cell. Only the cell whose index equals iTit can be highlighted.
            val evidenziato: Boolean =
                (!touch && !zonaCategorie.value && i == iTit.intValue) && !menuTc.suPuntini
            // The interaction source is remembered, so the cell keeps the same one across
            // recompositions.
            val interactionSource = remember { MutableInteractionSource() }
            // A tap opens the title; a long press toggles it among the favourites.
            val alClick = remember(app, sezione, titolo) { SchedaTap(app, sezione, titolo, carichi, attiva) }
            // Unlike alClick, this handler is not remembered, so each recomposition builds a new
            // one from the current shared state.
            val suPressione = SchedaPressioneLunga(
                app,
                sezione,
                titolo,
                scope,
                carichi,
                attiva,
                ultimoCarica,
                elenco,
                fuocoDopoCarica,
                iTit,
                erroreCaricamento,
                primoVisibile,
                serie,
                topTitoli,
                recentiTitoli,
                stagioniTitoli,
                ammessoLista,
                ammessoTitolo,
                zonaCategorie,
                categorie,
            )
            // Setting indication to null shows no press feedback, so evidenziato is the only
            // visual cue the card gets.
            val modificatorel = Modifier.combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = alClick,
                onLongClick = suPressione,
            )
            // The rank is shown only inside the top list: index 0 is shown as 1. A label quantity
            // of null becomes an empty string, and with no etichette no label is passed.
            Ordine.SchedaTitolo(
                titolo,
                evidenziato,
                modificatorel,
                true,
                if (inTop) i + 1 else null,
                etichette?.di(titolo.id, serie)?.let { (tipo, q) -> tipo to (q?.toString() ?: "") },
            )
    }
}
