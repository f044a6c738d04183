package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay

/**
 * Proprietà semantica che indica se un [NomeScorrevole] sta scorrendo.
 */
val SpostamentoNome = SemanticsPropertyKey<Boolean>("SpostamentoNome")

/**
 * Nome su una riga con scorrimento orizzontale (marquee).
 *
 * Se il testo ([testo]) ha il fuoco ([aFuoco]) e supera la larghezza del
 * contenitore, scorre da destra a sinistra come una riga continua (testo +
 * spazio + testo). Altrimenti resta fermo, troncato con i puntini.
 */
@Composable
fun NomeScorrevole(
    testo: String,
    tag: Int,
    aFuoco: Boolean,
    modifier: Modifier,
    colore: Color = Color.White,
    peso: Int = 400,
) {
    val stile = TextStyle(
        color = colore,
        fontSize = tag.tvSp,
        fontWeight = FontWeight(peso),
        fontFamily = Poppins,
    )
    val misuratore = rememberTextMeasurer()
    val densita = LocalDensity.current
    // Velocità di scorrimento in px/s.
    val velocita = with(densita) { 30.tv.toPx() }
    // Spazio tra la fine del testo e la sua copia, proporzionale al tag.
    val distanza = with(densita) { (tag * 2).tv.toPx() }
    BoxWithConstraints(modifier.clipToBounds()) {
        // Measured once per text and style, on a single line with no width limit.
        val piena = remember(testo, stile) { misuratore.measure(testo, stile).size.width }
        // Scrolls only with focus, a known width (maxWidth > 0) and a text wider than it. It never
        // scrolls when CicliDiProva.robolectric is set.
        val scroll = !robolectric && aFuoco && constraints.maxWidth > 0 && piena > constraints.maxWidth
        if (scroll) {
            // One period is the text plus the gap. For example, 300 px + 24 px gives 324 px, where
            // the copy is drawn.
            val ciclo = piena + distanza
            var dx by remember { mutableFloatStateOf(0f) }
            var atteso by remember { mutableStateOf(false) }
            LaunchedEffect(ciclo, velocita) {
                // Pausa iniziale, poi un giro completo seguito da una pausa.
                delay(1000)
                while (true) {
                    // Milliseconds needed to travel one period. For example, 324 px at 90 px/s
                    // gives 3600 ms. A zero period or speed gives 0, which skips the inner loop.
                    val durata = if (ciclo <= 0f || velocita <= 0f) 0L else (ciclo / velocita * 1000f).toLong()
                    val t0 = withFrameMillis { it }
                    // Semantics report true only while moving, not during the pauses.
                    atteso = true
                    var ms = 0L
                    while (ms < durata) {
                        ms = withFrameMillis { it } - t0
                        // The offset stays at 0 for a frame at or past the duration, so it never
                        // goes beyond one period.
                        dx = if (ms > 0 && ms < durata) ms * velocita / 1000f else 0f
                    }
                    // At dx = 324 the copy sits exactly where the original began, so resetting to
                    // 0 looks continuous.
                    dx = 0f
                    atteso = false
                    delay(1500)
                }
            }
            Text(
                text = testo,
                style = stile,
                maxLines = 1,
                softWrap = false,
                modifier = Modifier
                    .wrapContentWidth(Alignment.Start, unbounded = true)
                    .semantics { this[SpostamentoNome] = atteso }
                    .graphicsLayer { translationX = -dx }
                    .drawWithContent {
                        // Il testo disegnato due volte, la copia spostata di un ciclo.
                        drawContent()
                        // The copy starts one period to the right, right after the gap.
                        translate(left = ciclo) {
                            this@drawWithContent.drawContent()
                        }
                    },
            )
        } else {
            Text(
                text = testo,
                style = stile,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                softWrap = false,
                modifier = Modifier.semantics { this[SpostamentoNome] = false },
            )
        }
    }
}
