/*
 * Renders a horizontal carousel of poster tiles that snaps tile by tile, and tracks its scroll
 * position as a fractional tile index. That fraction drives tile scaling, haptics, snapping and a
 * background gradient tinted by the front tile's colour. Callers read it through a lambda inside
 * graphicsLayer, drawBehind and semantics, so scrolling only re-runs those blocks and does not
 * recompose the row. A LaunchedEffect computes each title's dominant colour once, away from the
 * main thread, and stores it in a snapshot map that the gradient reads. coloreDominante averages a
 * downscaled poster and skips near-black and blown-out pixels.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.CaroselloStato
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Shows the tessere in order and draws sopra above the row; a tap passes the tile's own Tessera to
 * suTap, and nomeGenere maps each entry of voce.g to a display name or null.
 */
@Composable
fun CaroselloPopolari(
    tessere: List<CaroselloStato.Tessera>,
    nomeGenere: (String) -> String?,
    sopra: @Composable () -> Unit,
    suTap: (CaroselloStato.Tessera) -> Unit,
) {
    val stLista = ricordaLista("carosello")
    val touch = LocalTouch.current
    val densita = LocalDensity.current
    // Colore per locandina: SnapshotStateMap, così la riga fa ricomporre quando si calcola.
    val colori = remember { mutableStateMapOf<String, Int?>() }

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Tiles are 88% of the available width with a 3:4 aspect ratio: at 400dp wide a tile is
        // 352dp by about 469dp.
        val larga = maxWidth * 0.88f
        val alta = larga / 0.75f
        // Passo anche in px — unica formula condivisa tra snap e frazione.
        val passoPx = with(densita) { (maxWidth * 0.9f).roundToPx() }.toFloat()
        // Margine laterale: metà dello spazio lasciato libero dalla tessera.
        val gapDp = maxWidth * ((1f - 0.88f) / 2f)
        // With 0.06 of the width as padding on each side, a centred tile leaves equal margins:
        // 24dp, or 60px at density 2.5.
        val gapPx = with(densita) { gapDp.roundToPx() }

        // Posizione di scorrimento misurata in tessere (0 = prima tessera allineata).
        val statoFrazione = remember(passoPx, gapPx) {
            derivedStateOf {
                val info = stLista.layoutInfo
                val target = info.visibleItemsInfo.firstOrNull()

                target?.let {
                    // Turns the first visible item into an absolute pixel scroll; e.g. index 2,
                    // viewportStartOffset -60, gapPx 60 and offset -450 give 2250px, which is 2.5
                    // tiles at a 900px step.
                    val offAssoluto = it.index * passoPx +
                            info.viewportStartOffset +
                            gapPx -
                            it.offset

                    // Before the first measurement the step can be zero, so the fraction falls
                    // back to 0 instead of dividing by it.
                    if (passoPx > 0f) offAssoluto / passoPx else 0f
                } ?: 0f
            }
        }
        // Passed as a lambda so each caller reads the state only in its own draw, layer or
        // semantics scope.
        val frazione = { statoFrazione.value }

        ApticoCarosello(stLista, frazione, tessere.size)

        // Fling che si ferma su una tessera.
        val behavior = ricordaScattoCarosello(stLista, frazione, tessere.size, passoPx)
        // Colore della tessera in primo piano, per la sfumatura di fondo.
        val colore = remember(statoFrazione, tessere) {
            {
                // Rounds to the nearest tile, so 2.4 picks tile 2 and 2.5 picks tile 3; getOrNull
                // covers an empty list and overscroll past the last tile.
                val id = tessere.getOrNull(statoFrazione.value.roundToInt())?.titolo?.id
                // Uses the theme background while the colour is still unknown or was stored as
                // null.
                id?.let { colori[it] } ?: Moderno.fondo.toArgb()
            }
        }
        // Fondo: una sfumatura verticale dal colore in primo piano al fondo del tema.
        val fondo = Moderno.fondo // letto nel corpo: `drawBehind` gira fuori dalla composizione
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // colore() runs at draw time, so a scroll or a newly computed colour only
                    // redraws the gradient.
                    drawRect(
                        Brush.verticalGradient(0f to Color(colore()), 1f to fondo),
                    )
                }
                .testTag("carosello-sfondo")
                .semantics { this[ColoreSfondo] = colore() },
        ) {
            sopra()
            LazyRow(
                state = stLista,
                modifier = Modifier.fillMaxWidth().height(alta + 8.dp).testTag(TagCarosello),
                contentPadding = PaddingValues(horizontal = gapDp),
                horizontalArrangement = Arrangement.spacedBy(this@BoxWithConstraints.maxWidth * 0.02f),
                verticalAlignment = Alignment.CenterVertically,
                flingBehavior = behavior,
            ) {
                // Title ids are used as item keys, so they must be unique within tessere, as
                // LazyRow requires of its keys.
                itemsIndexed(tessere, key = { _, r -> r.titolo.id }) { posizione, tessera ->
                    val titolo = tessera.titolo
                    val voce = tessera.voce
                    val url = remember(voce.poster, titolo.locandina) {
                        UrlImmagine.perUso(voce.poster ?: titolo.locandina, UsoImmagine.TESSERA_GRANDE, touch)
                    }
                    // A get that returns null cannot tell a missing id from a stored null, so
                    // containsKey stops the effect from running again for posters that had no
                    // usable colour.
                    if (colori[titolo.id] == null && !colori.containsKey(titolo.id)) { // calcolo una volta per id
                        LaunchedEffect(titolo.id) {
                            // Without a URL it stores null at once, so that tile keeps the
                            // fallback colour and is never retried.
                            val bmp = if (url.isNullOrEmpty()) null else with(densita) {
                                Locandine.carica(url, larga.roundToPx(), alta.roundToPx())
                            }
                            // The averaging runs on Dispatchers.Default, and writing to the
                            // snapshot map makes the background re-read the colour.
                            colori[titolo.id] = bmp?.let { withContext(Dispatchers.Default) { coloreDominante(it) } }
                        }
                    }
                    Box(
                        Modifier
                            .width(larga)
                            .height(alta)
                            .graphicsLayer {
                                // Più grande man mano che la tessera arriva in primo piano.
                                val f = frazione()
                                // Proximity is 1 for the centred tile and falls to 0 one tile
                                // away; at f = 2.25 tile 2 scales to 0.975 and tile 3 to 0.925.
                                val raggio = (1f - abs(f - posizione)).coerceIn(0f, 1f)
                                val scala = T_MIN + (1f - T_MIN) * raggio
                                scaleX = scala; scaleY = scala
                                // Le tessere a destra si scalano dal bordo sinistro, le altre dal destro.
                                transformOrigin = TransformOrigin(if (posizione > f) 0f else 1f, 0.5f)
                            }
                            .clip(RoundedCornerShape(CaroselloPopolari.RAGGIO))
                            .background(Color(0xFF1F2430))
                            .testTag("carosello-tessera")
                            .semantics {
                                contentDescription = tessera.titolo.nome
                                // Repeats the graphicsLayer formula so tests can read the scale;
                                // change both together.
                                this[ScalaTessera] =
                                    T_MIN + (1f - T_MIN) * (1f - abs(frazione() - posizione)).coerceIn(0f, 1f)
                            }
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { suTap(tessera) },
                            ),
                    ) {
                        // Uses the same poster-then-locandina choice as the url used for colour
                        // sampling, so the tint matches the image shown.
                        Immagine(voce.poster ?: titolo.locandina, titolo.nome, uso = UsoImmagine.TESSERA_GRANDE)

                        // Sottotitolo "genere · anno" su una sfumatura verso il nero.
                        Box(
                            Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .background(Brush.verticalGradient(0f to Color.Transparent, 1f to Color(0xCC000000)))
                                .padding(top = 40.tv, bottom = 14.tv, start = 12.tv, end = 12.tv),
                        ) {
                            // The text is the first genre that nomeGenere can name plus the year,
                            // joined by a middle dot, e.g. "Drama · 2019"; it is empty when both
                            // are missing.
                            T(
                                listOfNotNull(
                                    voce.g.firstNotNullOfOrNull(nomeGenere),
                                    voce.anno?.toString(),
                                ).joinToString(" \u00b7 "),
                                20,
                                Color.White,
                                600,
                                Modifier.fillMaxWidth().testTag("carosello-sottotitolo"),
                                1,
                                TextOverflow.Ellipsis,
                                TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }
    }
}

// Colore medio della locandina rimpicciolita, senza i toni quasi neri o bruciati.
private fun coloreDominante(bmp: Bitmap): Int? {
    // Sampling a 32×48 thumbnail limits the work to 1536 pixels, whatever the size of the poster.
    val piccola = Locandine.rimpicciolisci(bmp, CAMPIONE_W, CAMPIONE_H)
    val px = IntArray(CAMPIONE_W * CAMPIONE_H)
    piccola.getPixels(px, 0, CAMPIONE_W, 0, 0, CAMPIONE_W, CAMPIONE_H)
    var r = 0L; var g = 0L; var b = 0L; var n = 0
    for (c in px) {
        // Only the RGB channels are read; alpha is ignored.
        val cr = (c shr 16) and 0xFF; val cg = (c shr 8) and 0xFF; val cb = c and 0xFF
        // Perceived luminance uses the 0.299/0.587/0.114 weights, so the value runs from 0 to 255.
        val lum = (0.299f * cr + 0.587f * cg + 0.114f * cb).toInt()
        if (lum > 30 && lum < 225) { r += cr; g += cg; b += cb; n++ } // scarta i quasi-neri/bruciati
    }
    // At least 5% of the pixels must survive the filter: 76 of 1536 here, and at least 1 in any
    // case. Otherwise the result is null and the theme background is used.
    if (n < (px.size * 0.05f).toInt().coerceAtLeast(1)) return null
    // The per-channel average is truncated by integer division.
    val cr = (r / n).toInt().coerceIn(0, 255); val cg = (g / n).toInt().coerceIn(0, 255); val cb = (b / n).toInt().coerceIn(0, 255)
    return (0xFF shl 24) or (cr shl 16) or (cg shl 8) or cb // ARGB come Int
}

// Chiavi semantiche lette dai test: colore di fondo del carosello e scala di ogni tessera.
val ColoreSfondo = SemanticsPropertyKey<Int>("ColoreSfondo")
val ScalaTessera = SemanticsPropertyKey<Float>("ScalaTessera")

private const val TagCarosello = "carosello-popolari"
// Scala minima delle tessere lontane dal primo piano.
private const val T_MIN = 0.9f
// Dimensioni del campione su cui si calcola il colore dominante.
private const val CAMPIONE_W = 32
/**
 * 32×48 keeps the same 3:4 proportion as the tiles.
 */
private const val CAMPIONE_H = 48
