/*
 * Shows a full-screen choice overlay: a lazy column of entries over a dark vertical gradient,
 * where entries whose index is in intestazioni render as uppercase headers that cannot be tapped,
 * and the rest are tappable and call suVoce with their index. The list opens two rows above fuoco,
 * or above inUso when fuoco is null. An effect keyed on fuoco scrolls the focused row clear of a
 * bottom band whose height is alto. Each row's opacity is computed at draw time from the list
 * state by MisureModale.alfaDellaVoce and is also published through the AlfaVoce semantics key.
 * When centrata is true, a round close button sits at the bottom and calls chiudi.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/**
 * Modale a scelta singola: una lista di voci a scorrimento sopra uno sfondo
 * sfumato, con intestazioni opzionali (non toccabili) e sottotitoli opzionali.
 * Le voci sfumano verso i bordi secondo [MisureModale.alfaDellaVoce].
 */
// Chiave semantica che espone la funzione dell'alfa di ogni voce.
internal val AlfaVoce =
    SemanticsPropertyKey<() -> Float>("AlfaVoce")

@Composable
internal fun ModaleScelta(
    voci: List<String>,
    inUso: Int,
    fuoco: Int?,
    tag: String,
    chiudi: () -> Unit,
    suVoce: (Int) -> Unit,
    sottotitoli: List<String>? = null,
    intestazioni: Set<Int> = emptySet(),
) {
    // centrata chooses between the MisureModale band and fade sizes and the fixed 228 and 160
    // values, and decides whether the close button is drawn.
    val centrata = LocalTouch.current
    val densita = LocalDensity.current
    val insets = MisureModale.insetTasti()
    val alto = if (centrata) MisureModale.banda(insets) else 228.tv
    // Pixel form of the bottom band, shared by the focus scroll check and every row's alpha
    // lambda.
    val bandaPx = with(densita) { alto.toPx() }
    val sfumaturaPx =
        with(densita) {
            (if (centrata) MisureModale.SFUMATURA_SOPRA_IL_CENTRO else 160.tv).toPx()
        }
    // La lista parte due voci sopra quella a fuoco (o in uso).
    val indice = (fuoco ?: inUso) - 2
    val lista =
        ricordaLista(
            chiave = tag,
            indiceIniziale = indice.coerceIn(0, (voci.size - 1).coerceAtLeast(0)),
            offsetIniziale = 0,
        )
    // The effect restarts whenever fuoco changes, and it is cancelled if fuoco becomes null
    // because it then leaves the composition.
    if (fuoco != null) {
        // Porta la voce a fuoco dentro l'area visibile, sopra la banda in basso.
        LaunchedEffect(fuoco) {
            val scroll = lista
            val il = scroll.layoutInfo
            val voce = il.visibleItemsInfo.firstOrNull { it.index == fuoco }
            // Lowest pixel a row may reach before the bottom band covers it; with
            // viewportEndOffset 1200 and bandaPx 228 it is 972.
            val gluto = il.viewportEndOffset - bandaPx.toInt()
            when {
                // A row that is not laid out, or that starts above the viewport, is scrolled to
                // the top of the list.
                voce == null -> scroll.scrollToItem(fuoco, 0)
                voce.offset < il.viewportStartOffset -> scroll.scrollToItem(fuoco, 0)
                // A row crossing gluto is pushed up by exactly its overflow: offset 900 and size
                // 100 against gluto 972 add 28 px to the current first-visible offset. A row that
                // is already fully visible causes no scroll.
                voce.offset + voce.size > gluto ->
                    scroll.scrollToItem(
                        scroll.firstVisibleItemIndex,
                        scroll.firstVisibleItemScrollOffset + (voce.offset + voce.size - gluto),
                    )
            }
        }
    }

    // The no-op clickable with no indication consumes taps on the backdrop, so they do not reach
    // whatever lies beneath the overlay.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xE6000000), Color(0xF7000000)),
                    ),
                ).testTag(tag)
                .clickable(remember { MutableInteractionSource() }, null, onClick = {}),
        contentAlignment = Alignment.TopStart,
    ) {
        val chiavi = chiaviDi(voci) { it }
        // Bottom content padding equal to alto lets the last rows scroll up above the band instead
        // of ending underneath it.
        LazyColumn(
            state = lista,
            modifier = Modifier.fillMaxSize().testTag("$tag-lista"),
            contentPadding =
                PaddingValues(
                    start = 24.tv,
                    top = 60.tv,
                    end = 24.tv,
                    bottom = alto,
                ),
            verticalArrangement = Arrangement.spacedBy(22.tv),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            itemsIndexed(voci, key = { i, _ -> chiavi[i] }) { i, testo ->
                if (i in intestazioni) {
                    // The lambda is read inside graphicsLayer, so scrolling changes only the layer
                    // alpha at draw time rather than recomposing the row; headers fade the same
                    // way as entries but get no click handler.
                    val alfa = { MisureModale.alfaDellaVoce(lista, i, bandaPx, sfumaturaPx) }
                    Column(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(top = if (i == 0) (0.tv) else 26.tv)
                                .testTag("$tag-intestazione:$i")
                                .graphicsLayer { alpha = alfa() }
                                .semantics { this[AlfaVoce] = alfa },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        T(
                            testo = testo,
                            dimensione = 17,
                            colore = Color(0xFF8C8C8C),
                            peso = 700,
                            righeMin = 1,
                            righeMax = 2,
                            allineamento = TextAlign.Center,
                            spaziatura = 3,
                            maiuscolo = true,
                        )
                    }
                } else {
                    // A row can be both in use and focused; in that case the colour favours gold
                    // for focus, while the test tag below favours the in-use form.
                    val attuale = i == inUso
                    val oggetto = fuoco != null && fuoco == i
                    val colore =
                        when {
                            oggetto -> Colori.oro
                            attuale -> Color.White
                            else -> Color(0xFF9A9A9A)
                        }
                    val alfa = { MisureModale.alfaDellaVoce(lista, i, bandaPx, sfumaturaPx) }

                    Column(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .testTag(
                                    when {
                                        attuale -> "$tag-in-uso:$i"
                                        oggetto -> "$tag-fuoco:$i"
                                        else -> "$tag-voce:$i"
                                    },
                                )
                                .graphicsLayer { alpha = alfa() }
                                .semantics { this[AlfaVoce] = alfa }
                                .clickable(
                                    remember { MutableInteractionSource() },
                                    null,
                                    onClick = { suVoce(i) },
                                ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        T(
                            testo = testo,
                            // Più grande per la voce in uso o a fuoco.
                            dimensione = if (attuale || oggetto) 32 else 24,
                            colore = colore,
                            peso = 700,
                            righeMin = 1,
                            righeMax = 2,
                            allineamento = TextAlign.Center,
                        )
                        // getOrNull tolerates a subtitle list shorter than voci, and blank
                        // subtitles are skipped so they add no empty line.
                        val sotto = sottotitoli?.getOrNull(i)
                        if (sotto != null && sotto.isNotBlank()) {
                            T(
                                testo = sotto,
                                dimensione = 15,
                                colore = if (attuale || oggetto) Color(0xFFDDDDDD) else Color(0xFF8C8C8C),
                                peso = 600,
                                righeMin = 1,
                                allineamento = TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }
        // Without centrata no close button is drawn, and chiudi is not called anywhere in this
        // function.
        if (centrata) {
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = insets + MisureModale.CHIUDI_DAL_FONDO)
                        .size(MisureModale.CHIUDI)
                        .clip(CircleShape)
                        .background(MisureModale.FONDO_CHIUDI)
                        .testTag("$tag-chiudi")
                        .semantics { role = Role.Button }
                        .clickable(remember { MutableInteractionSource() }, null, onClick = { chiudi() }),
                contentAlignment = Alignment.Center,
            ) {
                // The glyph is drawn with the FontAwesome family, at a size converted from
                // MisureModale.X to sp through the current density.
                BasicText(
                    "\uF00D",
                    style =
                        TextStyle(
                            color = Color.White,
                            fontSize = with(densita) { MisureModale.X.toSp() },
                            fontFamily = FontAwesome,
                        ),
                )
            }
        }
    }
}
