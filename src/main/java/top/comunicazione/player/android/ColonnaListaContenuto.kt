/*
 * Builds the scrollable channel column for the column pages. ColonnaLista reads the touch flag,
 * starts a scroll effect and, inside a BoxWithConstraints, hands everything to
 * ColonnaListaContenuto. That class derives a per-row size from the available height and remembers
 * a ColonnaListaLambda as the LazyColumn content. ColonnaListaLambda emits one row per channel,
 * taking focus, highlight, label and favourite state from ColonneStato and the favourites set. The
 * same LazyListState drives the LazyColumn and scorriSeFuoco, so the remote-focus scroll moves the
 * list that is drawn.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.ColonneStato
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.dp

/**
 * Contenuto della LazyColumn di [ColonnaLista]: una riga per canale, con
 * numero, logo, nome, etichetta e, col tocco, il cuore dei preferiti.
 */
internal class ColonnaListaLambda(
    private val list: List<Canale>,
    private val touch: Boolean,
    private val stato: ColonneStato,
    private val fuocoSospeso: Boolean,
    private val suLungo: (Canale) -> Unit,
    private val suTap: (Canale) -> Unit,
    private val rigaDp: Dp,
    private val numeri: Boolean,
    private val suCuore: ((Canale) -> Unit)?,
    private val preferiti: Set<String>?,
) : (LazyListScope) -> Unit {

    /**
     * Runs as the LazyColumn content block, so it is re-run whenever the remembered instance in
     * ColonnaListaContenuto is replaced.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // No key is given, so rows are identified by their position in list.
        lazyColumn.itemsIndexed(list) { i, canale ->
            val hoFuoco = !touch && stato.fuocoSuLista &&
                i == stato.indiceLista && !fuocoSospeso
            // A row counts as active when its streamId equals that of stato.evidenziato,
            // independent of focus, so a focused row and a different active row can coexist.
            val attivo = stato.evidenziato?.streamId == canale.streamId
            val etichetta = stato.etichetta(canale)

            // Modifier order matters: the bottom padding comes first, so the 10.tv gap lies
            // outside the click area, background and borders. In touch mode the height is rigaDp
            // minus that same 10.tv, so row and gap together take exactly rigaDp.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.tv)
                    .combinedClickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onLongClick = { suLungo(canale) },
                        onClick = { suTap(canale) },
                    )
                    .background(Color(if (attivo) 0x1AF5C518L else 0xFF000000L), RectangleShape)
                    .bordoTv(
                        if (attivo) Tema.osd.schedaSelezionataBordo else Tema.osd.schedaBordo,
                        0,
                    )
                    // Il bordo di fuoco compare solo senza tocco.
                    .bordoFuoco(hoFuoco && !LocalTouch.current, 2f.tv, Color(0xFFE7A101), forma(0))
                    .semantics {
                        // Every row carries its streamId under IdCella, whether or not it is
                        // focused or active.
                        this[IdCella] = canale.streamId
                        // Focus wins over active: a row that is both gets only the focus tag.
                        if (hoFuoco) {
                            testTag = "canale-fuoco"
                        } else if (attivo) {
                            testTag = "canale-anteprima"
                        }
                    }
                    .let { if (touch) it.height(rigaDp - 10.tv) else it }
                    .padding(horizontal = 24.tv, vertical = (if (touch) 0 else 18).tv),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The number shown is 1-based, e.g. index 0 shows 1. With touch and rigaDp of 100
                // dp the size argument is 80f; without touch it is fixed at 58f.
                if (numeri) NumeroTop(i + 1, if (touch) rigaDp.value * 0.8f else 58f, Modifier)
                Box(
                    modifier = Modifier.size(if (touch) rigaDp * 0.7f else 50.tv),
                    contentAlignment = Alignment.Center,
                ) {
                    Immagine(canale.logo, "", R.drawable.channel_logo, true)
                }
                // Touch rows use TestoRiga sized from rigaDp; remote rows use a single ellipsized
                // line at size 22.
                if (touch) {
                    TestoRiga(
                        canale.aVideo,
                        rigaDp,
                        Color.White,
                        Modifier.weight(1f).padding(start = 14.tv),
                    )
                } else {
                    T(
                        canale.aVideo,
                        22,
                        modifier = Modifier.weight(1f).padding(start = 14.tv),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // When stato.etichetta returns null the row has no label and the name takes the
                // freed width through its weight.
                etichetta?.let {
                    T(
                        it,
                        if (touch) 18 else 22,
                        Colori.oro,
                        modifier = Modifier.padding(start = 14.tv),
                        maxLines = 1,
                    )
                }
                // Cuore dei preferiti solo col tocco.
                if (touch) suCuore?.let { onCuore ->
                    val preferito = preferiti?.contains(canale.streamId) == true

                    // preferito is true only when preferiti is non-null and contains the streamId;
                    // a null set shows every heart as not favourite. This inner clickable takes
                    // the tap, so touching the heart calls onCuore rather than the row's suTap.
                    Box(
                        modifier = Modifier
                            .size(rigaDp * 0.8f)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { onCuore(canale) },
                            )
                            .semantics {
                                // The heart repeats its row's IdCella value and exposes the
                                // favourite state as selected semantics.
                                this[IdCella] = canale.streamId
                                selected = preferito
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // Glyph size is 0.4 of rigaDp converted through the current density, e.g.
                        // 100 dp gives 40 dp expressed in sp. The filled family and red colour
                        // mark a favourite; the regular family and translucent white mark a
                        // non-favourite.
                        Text(
                            text = "\uf004",
                            color = if (preferito) Colori.rosso else Color(0xB3FFFFFF),
                            fontSize = with(LocalDensity.current) { (rigaDp * 0.4f).toSp() },
                            fontFamily = if (preferito) FontAwesome else FontAwesomeRegular,
                        )
                    }
                }
            }
        }
    }
}

// Corpo del BoxWithConstraintsScope (zona lista): «LazyColumn» dei canali a tutta dimensione.
// Col touch il margine vale un ottavo dell'altezza disponibile, altrimenti zero.
internal class ColonnaListaContenuto(
    private val touch: Boolean,
    private val ls: LazyListState,
    private val lista: List<Canale>,
    private val stato: ColonneStato,
    private val fuocoSospeso: Boolean,
    private val suLungo: (Canale) -> Unit,
    private val suTap: (Canale) -> Unit,
    private val numeri: Boolean,
    private val suCuore: ((Canale) -> Unit)?,
    private val preferiti: Set<String>?
) {
    // La logica delle righe è in «ColonnaListaLambda» (content).
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // maxHeight is the bounded height the BoxWithConstraints gives this list zone.
        val altezzaPagina = maxHeight
        // Example: a 720 dp zone gives 90 dp with touch.
        val padding = if (touch) altezzaPagina / 8 else 0.dp
        // Il contenuto viene ricreato solo quando cambia uno dei valori che cattura.
        val righe = remember(
            lista, touch, stato, fuocoSospeso, suLungo, suTap,
            padding, numeri, suCuore, preferiti
        ) {
            // The height-derived value goes in as rigaDp. It sets the touch row height and the
            // sizes of number, logo and heart. Without touch it is 0 dp, and the remote layout
            // does not use it.
            ColonnaListaLambda(
                lista, touch, stato, fuocoSospeso, suLungo, suTap,
                padding, numeri, suCuore, preferiti
            )
        }
        // ls is the state that scorriSeFuoco scrolls, so it must be the same instance passed to
        // ColonnaLista.
        LazyColumn(
            state = ls,
            modifier = Modifier.fillMaxSize(),
            content = righe
        )
    }
}

/**
 * La colonna dei canali delle pagine a colonne (Live e Archivio): tocco, pressione lunga e, col
 * tocco, il cuore; sul telecomando la lista segue il fuoco.
 */
@Composable
fun ColonnaLista(
    stato: ColonneStato,
    modifier: Modifier,
    ls: LazyListState,
    numeri: Boolean,
    suTap: (Canale) -> Unit,
    suLungo: (Canale) -> Unit,
    fuocoSospeso: Boolean,
    suCuore: ((Canale) -> Unit)? = null,
    preferiti: Set<String>? = null,
) {
    // The touch flag is read once here and passed both to the scroll effect and to the row
    // content.
    val touch = LocalTouch.current
    // The effect restarts, cancelling any scroll still running, whenever the focused index, the
    // focus-on-list flag or the list itself changes. scorriSeFuoco returns at once in touch mode
    // or when focus is elsewhere.
    LaunchedEffect(stato.indiceLista, stato.fuocoSuLista, stato.lista) { scorriSeFuoco(touch, stato, ls) }
    // BoxWithConstraints is needed because ColonnaListaContenuto reads maxHeight from its scope.
    BoxWithConstraints(modifier) {
        // ColonnaListaContenuto is rebuilt on each recomposition, but its remember keeps the row
        // content until one of the keyed values changes.
        with(ColonnaListaContenuto(touch, ls, stato.lista, stato, fuocoSospeso, suLungo, suTap, numeri, suCuore, preferiti)) { invoke() }
    }
}
