/*
 * Draws a top-ten carousel: a bottom row of posters in a LazyRow, with a strip of wide backdrops
 * above it that follows the poster row's scroll. The list state of the poster row drives both
 * parts. A continuous position in items is derived from it and rounded into the current index.
 * That position is read inside offset and graphicsLayer lambdas, so scrolling moves the backdrops
 * and the glow without recomposing. Dragging the backdrops sends raw deltas into the same list
 * state, and their fling snaps to a whole item. Server cards for the titles near the current one
 * are fetched into the shared schedeRiga map.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import top.comunicazione.player.core.Etichette
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

@Composable
internal fun BoxWithConstraintsScope.CaroselloTop10Contenuto(
    l: List<Titolo>,
    stLista: LazyListState,
    stato: HomeStato,
    i: Int,
    suTap: (Titolo) -> Unit,
    etichettaDi: (Titolo) -> Etichette.Etichetta?,
    ids4k: Set<String>,
    schede: SchedeModerno?,
    schedeRiga: SnapshotStateMap<String, SchedaServer>,
) {
    val larghezza = maxWidth
    val densita = LocalDensity.current
    val scala = LocalScala.current
    // Backdrop 16:9 al 91% della larghezza; locandina 2:3 al 25%.
    val bdLarg = larghezza * 0.91f
    val bdAlto = bdLarg * 9f / 16f
    val locLarg = larghezza * 0.25f
    val locAlto = locLarg * 3f / 2f
    // Poster cell width, 35% of the screen; with spacedBy(0.dp) one item step equals this width,
    // e.g. 400dp gives 140dp, which is 280px at density 2.
    val cella = larghezza * 0.35f
    val passoPx = with(densita) { cella.roundToPx() }.toFloat()
    val margineSx = larghezza * 0.16f
    val margineSxPx = with(densita) { margineSx.roundToPx() }
    // Height given to the rank number, half the poster height; it also scales the glow placement
    // below.
    val altezzaNumero = locAlto * 0.5f

    // Posizione continua della riga locandine, in elementi.
    val posizione: State<Float> = remember(passoPx, margineSxPx) {
        // Index plus the pixel offset as a fraction of one step, e.g. index 3 with offset 140px
        // and step 280px gives 3.5; a zero step falls back to the bare index to avoid dividing by
        // zero.
        derivedStateOf {
            if (passoPx > 0f) {
                stLista.firstVisibleItemIndex + stLista.firstVisibleItemScrollOffset / passoPx
            } else {
                stLista.firstVisibleItemIndex.toFloat()
            }
        }
    }
    // The lambda defers the state read to whoever calls it, so the offset and layer blocks read it
    // during layout or drawing.
    val leggiPosizione: () -> Float = remember(posizione) { { posizione.value } }
    val corrente: State<Int> = remember(l.size) {
        // Rounds and clamps the position into the list range, so 3.5 becomes 4; coerceAtLeast
        // keeps the range valid on an empty list, where coerceIn(0, -1) would throw.
        derivedStateOf { posizione.value.roundToInt().coerceIn(0, (l.size - 1).coerceAtLeast(0)) }
    }
    val sel = l.getOrNull(corrente.value)

    // Il trascinamento sui backdrop scorre la riga delle locandine.
    val scrollBackdrop = rememberScrollableState { delta -> -stLista.dispatchRawDelta(-delta) }
    // Rebuilt when the step or list size changes, since the object captures both.
    val scattoBackdrop = remember(stLista, passoPx, l.size) {
        object : FlingBehavior {
            override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
                val attuale = if (passoPx > 0f) {
                    stLista.firstVisibleItemIndex + stLista.firstVisibleItemScrollOffset / passoPx
                } else {
                    stLista.firstVisibleItemIndex.toFloat()
                }
                // A leftward fling (negative velocity) rounds up to the next item, any other
                // rounds down, e.g. 2.3 becomes 3 or 2; returning 0f reports all velocity used by
                // the animation.
                val destinazione = (if (initialVelocity < 0f) ceil(attuale) else floor(attuale))
                    .toInt()
                    .coerceIn(0, (l.size - 1).coerceAtLeast(0))
                stLista.animateScrollToItem(destinazione)
                return 0f
            }
        }
    }
    val haptic = LocalHapticFeedback.current
    val ultimoScatto = remember { mutableIntStateOf(corrente.value) }
    LaunchedEffect(corrente.value) {
        // Feedback only when the index really changed while either the list or the backdrops are
        // scrolling; the stored value is updated on every change so each step is counted once.
        if (corrente.value != ultimoScatto.intValue &&
            (stLista.isScrollInProgress || scrollBackdrop.isScrollInProgress)
        ) {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        ultimoScatto.intValue = corrente.value
    }

    // The backdrop area also covers 80% of a poster height, because the poster row is drawn over
    // its bottom.
    val altezzaBd = locAlto * 0.8f + bdAlto
    val bdXPx = with(densita) { (larghezza * 0.04f).toPx() }
    val margineLucePx = with(densita) { margineSx.toPx() }
    // Backdrops advance 93% of the width per item while being 91% wide, leaving a 2% gap between
    // neighbours; one poster step therefore moves them one whole backdrop.
    val passoBdPx = with(densita) { (larghezza * 0.93f).toPx() }
    val bdLargPx = with(densita) { bdLarg.toPx() }
    val larghezzaPx = with(densita) { larghezza.toPx() }
    val raggioLuce = larghezza * 0.3f
    val raggioLucePx = with(densita) { raggioLuce.toPx() }
    val altezzaNumeroPx = with(densita) { altezzaNumero.toPx() }
    val altezzaBdPx = with(densita) { altezzaBd.toPx() }
    val brushLuce = remember {
        Brush.radialGradient(0f to Colori.oro.copy(alpha = 0.38f), 1f to Color.Transparent)
    }

    Box(Modifier.fillMaxWidth().height(altezzaBd + 8.dp)) {
        Box(
            Modifier.fillMaxWidth().height(altezzaBd).clipToBounds()
                .testTag("carosello-backdrops")
                .scrollable(scrollBackdrop, Orientation.Horizontal, flingBehavior = scattoBackdrop),
        ) {
            // Solo il backdrop corrente e i due vicini.
            val da = (corrente.value - 1).coerceAtLeast(0)
            // Only the current title and its two neighbours are composed; on an empty list the
            // range 0..-1 is empty and nothing is drawn.
            val a = (corrente.value + 1).coerceAtMost(l.size - 1)
            for (idx in da..a) {
                val titolo = l[idx]
                val numero = idx + 1
                // Glow centre sits left of the poster margin by 0.46 number heights per digit, so
                // rank 10 shifts twice as far as rank 9.
                val xLuce = 0.03f * larghezzaPx + margineLucePx -
                    0.46f * altezzaNumeroPx * numero.toString().length
                key("luce" + idx) {
                    Box(
                        Modifier
                            .offset {
                                // Centres the glow circle on that x and on the bottom edge of the
                                // backdrop area, sliding one poster step per item of distance from
                                // the current position; it counts as selected within half an item.
                                IntOffset(
                                    (xLuce - raggioLucePx + (idx - leggiPosizione()) * passoPx).roundToInt(),
                                    (altezzaBdPx - raggioLucePx).roundToInt(),
                                )
                            }
                            .size(raggioLuce * 2)
                            .graphicsLayer { alpha = (1f - abs(idx - leggiPosizione())).coerceIn(0f, 1f) }
                            .testTag("top-luce-" + numero)
                            .semantics { selected = abs(idx - leggiPosizione()) < 0.5f }
                            .background(brushLuce),
                    )
                }
                val isCorrente = idx == corrente.value
                // Fetches a card only while none is stored for the title; a null result stores
                // nothing, and once stored the effect leaves composition.
                if (schede != null && schedeRiga[titolo.id] == null) {
                    LaunchedEffect(titolo.id) {
                        schedeRiga[titolo.id] = schede.di(titolo) ?: return@LaunchedEffect
                    }
                }
                key("bd" + titolo.id) {
                    Box(
                        Modifier
                            .offset {
                                // E.g. the next backdrop sits one backdrop step to the right and
                                // reaches bdXPx as the position reaches its index.
                                IntOffset((bdXPx + (idx - leggiPosizione()) * passoBdPx).roundToInt(), 0)
                            }
                            .width(bdLarg)
                            .height(bdAlto)
                            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                            .background(Color(0xFF1F2430), RectangleShape)
                            .testTag(if (isCorrente) "carosello-backdrop" else "carosello-backdrop-altro")
                            .semantics { contentDescription = titolo.nome }
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) {
                                // The tap is recorded in stato with row i and this index before
                                // the callback runs.
                                stato.tocca(i, idx)
                                suTap(titolo)
                            },
                    ) {
                        // Prefers the fetched card, then whatever schede holds in memory, else
                        // passes null.
                        BackdropCarosello(titolo, schedeRiga[titolo.id] ?: schede?.inMemoria(titolo))
                        // Sfumatura scura sul fondo del backdrop.
                        Box(
                            Modifier.fillMaxSize().background(
                                Brush.verticalGradient(0.7f to Color.Transparent, 1f to Color(0x66141414))
                            )
                        )
                    }
                }
            }
        }
        LazyRow(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().height(locAlto + 8.dp)
                .testTag("carosello-locandine"),
            state = stLista,
            contentPadding = PaddingValues(start = margineSx, end = larghezza * 0.49000004f),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.Bottom,
            flingBehavior = rememberSnapFlingBehavior(stLista, SnapPosition.Start),
        ) {
            // Each item gets the position reader and the current-index state; the value returned
            // by CaroselloTop10Item is then called with the item's index.
            itemsIndexed(l) { idx, titolo ->
                CaroselloTop10Item(
                    l, altezzaNumero, cella, locAlto, larghezza, stato, i, suTap,
                    leggiPosizione, corrente, locLarg.value, scala, etichettaDi, ids4k,
                )(idx)
            }
        }
    }
}
