/*
 * Renders a "you might also like" grid of up to eight related titles in two rows of four, with
 * tile size worked out from the width available. The highlighted tile is not kept here; it comes
 * from the shared SchedaModernoStato, so the caller moves focus by changing its zone and index. A
 * tap sends the flat tile index back through suTap. Only the first row reports its layout
 * coordinates, through sulPannello. Four custom semantics keys are also declared at the end.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.UsoImmagine
import top.comunicazione.player.core.Vod

/**
 * Griglia "Potrebbe piacerti anche" su due righe da quattro tessere; la tessera
 * a fuoco viene messa in evidenza e mostra genere e anno.
 */
@Composable
fun CorrelatiTv(
    scelti: List<Correlati.Correlato>,
    stato: SchedaModernoStato,
    nomeGenere: (String) -> String?,
    sulPannello: ((LayoutCoordinates) -> Unit)?,
    suTap: (Int) -> Unit,
) {
    // BoxWithConstraints exposes maxWidth, which the tile width below is based on.
    BoxWithConstraints(Modifier.fillMaxWidth().testTag("scheda-correlati-tv")) {
        val gap = 18.tv
        // Four tiles and three gaps fill the row exactly. If maxWidth were 960dp and the gap 18dp,
        // each tile would be (960 − 54) / 4 = 226.5dp.
        val tessera = (maxWidth - gap * 3) / 4
        // Tiles keep a 16:9 frame, so 226.5dp wide gives about 127.4dp tall.
        val altezza = tessera * 9f / 16f
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.tv),
            horizontalAlignment = Alignment.Start,
        ) {
            T(
                "Potrebbe piacerti anche",
                dsp = 28,
                peso = 600,
                colore = Color.White,
            )
            // Two rows of four cover indices 0–7, so any entry of scelti beyond the eighth is
            // never shown.
            repeat(2) { riga ->
                // Solo la prima riga comunica la propria posizione.
                val coordRiga = if (riga == 0) Modifier.onGloballyPositioned { sulPannello?.invoke(it) } else Modifier
                Row(
                    coordRiga,
                    horizontalArrangement = Arrangement.spacedBy(gap),
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(4) { colonna ->
                        val indice = riga * 4 + colonna
                        // The index runs row by row, so row 1, column 2 is 6. When scelti is
                        // shorter, return@repeat skips only that slot, and the trailing slots of
                        // the row stay empty.
                        val titolo = scelti.getOrNull(indice) ?: return@repeat
                        // A tile is focused only while the zone is CORRELATI, so no tile is
                        // highlighted when focus is in another zone.
                        val focus = stato.zona == SchedaModernoStato.Zona.CORRELATI && stato.correlato == indice
                        // A null result here selects the poster fallback further down.
                        val backdrop = Vod.aMisura(titolo.voce.bd, "w780")
                        // The ripple is turned off with indication = null. The focused look comes
                        // only from the ring, the scale and the text styling.
                        val interazione = remember { MutableInteractionSource() }
                        // The focused tile is raised in z order so its enlarged image draws over
                        // its neighbours instead of under them.
                        Column(
                            Modifier
                                .width(tessera)
                                .zIndexDelFuoco(if (focus) 1f else 0f)
                                .clickable(interazione, indication = null) { suTap(indice) },
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Box(
                                Modifier
                                    .width(tessera)
                                    .height(altezza)
                                    .graphicsLayer {
                                        // Scaling inside graphicsLayer changes only drawing, not
                                        // layout, so row spacing stays the same. The 6% growth
                                        // spills onto the gaps, which is why the z index above is
                                        // needed.
                                        scaleX = if (focus) 1.06f else 1f
                                        scaleY = if (focus) 1.06f else 1f
                                    }
                                    .testTag(if (focus) "scheda-fuoco-correlato" else "scheda-correlato")
                                    .semantics { contentDescription = titolo.titolo.nome }
                                    .anello(focus, 10)
                                    .clip(forma(10))
                                    .background(Color(0xFF1F2430), RectangleShape),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // The 16:9 backdrop is used when one is available.
                                if (backdrop != null) {
                                    Immagine(
                                        backdrop,
                                        titolo.titolo.nome,
                                        uso = UsoImmagine.TESSERA_16_9,
                                    )
                                } else {
                                    // With no backdrop, a blurred and darkened copy of the poster
                                    // fills the tile. The poster itself is then drawn over it in a
                                    // full-size box.
                                    LocandinaSfocata(
                                        titolo.titolo.locandina,
                                        titolo.titolo.nome,
                                        scurimento = 0.45f,
                                    )
                                    Box(Modifier.fillMaxSize().testTag("scheda-correlato-locandina")) {
                                        Immagine(
                                            titolo.titolo.locandina,
                                            titolo.titolo.nome,
                                            0,
                                            true,
                                            UsoImmagine.TESSERA,
                                        )
                                    }
                                }
                            }
                            // The name is limited to one line with an ellipsis, so every tile
                            // keeps the same height whatever the title length. It is bolder and
                            // brighter when focused.
                            T(
                                titolo.titolo.nome,
                                dsp = 20,
                                peso = if (focus) 700 else 600,
                                colore = if (focus) Color.White else Color(0xFFDDDDDD),
                                modifier = Modifier
                                    .padding(top = 8.tv)
                                    .fillMaxWidth()
                                    .testTag("scheda-correlato-nome"),
                                maxRighe = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Only the focused tile adds this extra line, so its column grows
                            // taller than the others. The row aligns tiles to Top, which keeps the
                            // images lined up.
                            if (focus) {
                                // The genre is the first id in voce.g for which nomeGenere returns
                                // a name. If g is ["x","y"] and only "y" maps to "Dramma", the
                                // result is "Dramma"; if none map, categoria is used.
                                val genere = titolo.voce.g.firstNotNullOfOrNull(nomeGenere) ?: titolo.categoria
                                val anno = titolo.voce.anno?.toString()
                                // Null parts are dropped before joining, so the line can be
                                // "Dramma · 2019", just "2019", or empty when both are null.
                                T(
                                    listOfNotNull(genere, anno).joinToString(" \u00B7 "),
                                    dsp = 16,
                                    colore = Color(0xFFB3B3B3),
                                    maxRighe = 1,
                                    // Il sottotitolo compare solo sulla tessera a fuoco.
                                    modifier = Modifier.testTag("scheda-correlato-sottotitolo"),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * These keys let Float or Int values be attached to semantics nodes under these names and read
 * back from the semantics tree.
 */
val SalitaPannello = SemanticsPropertyKey<Float>("SalitaPannello")

val QualePannello = SemanticsPropertyKey<Int>("QualePannello")

val AlfaTendina = SemanticsPropertyKey<Float>("AlfaTendina")

val BordoTendina = SemanticsPropertyKey<Float>("BordoTendina")
