/*
 * Chooses a font size and line split so a tile title fits its box, then draws it with T. Starting
 * from px, it lowers the size one step at a time until the text fits on one line, or on two lines
 * split by Vod.dueRighe when the height allows. It stops at a floor of 70% of px.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import top.comunicazione.player.core.Tessere.Titolo
import top.comunicazione.player.core.Vod

@Composable
fun BoxWithConstraintsScope.TitoloTesseraContenuto(
    densita: Density,
    scala: Float,
    misuratore: TextMeasurer,
    testo: String,
    px: Int,
    align: TextAlign,
) {
    val maxWidthPx = with(densita) { maxWidth.toPx() }
    // Unbounded height becomes Float.MAX_VALUE, so the height check never rules out the two-line
    // split.
    val maxHeightPx =
        if (constraints.hasBoundedHeight) with(densita) { maxHeight.toPx() } else Float.MAX_VALUE
    val scalaPx = with(densita) { (1 * scala).dp.toPx() }
    val misura = remember(densita, scala, 500, misuratore) {
        MisuraTitoloTessera(densita, misuratore, scala)
    }
    val titolo = remember(testo, px, maxWidthPx, maxHeightPx) {
        // Turns the box height into the same units as dimensione, so two lines at 1.15 spacing can
        // be compared directly against it.
        val altezzaRighe = maxHeightPx / scalaPx
        // For example, px 20 gives a floor of 14, and px 1 still gives 1.
        val minimo = maxOf(1, Math.round(px * 0.7f))
        var risultato: Titolo
        var dimensione = px
        // Riduce la dimensione finché il testo sta su una riga, o su due se l'altezza lo consente
        while (true) {
            if (misura(testo, dimensione) <= maxWidthPx) {
                risultato = Titolo(dimensione, listOf(testo))
                break
            }
            if (dimensione * 2 * 1.15f <= altezzaRighe) {
                val righe = Vod.dueRighe(testo, dimensione, maxWidthPx, misura)
                if (righe != null) {
                    risultato = Titolo(dimensione, righe)
                    break
                }
            }
            // At the floor the search stops: it uses two lines if they fit, otherwise the whole
            // text on one line even when it is too wide.
            if (dimensione <= minimo) {
                val righe =
                    if (minimo * 2 * 1.15f <= altezzaRighe) Vod.dueRighe(testo, minimo, maxWidthPx, misura) else null
                risultato = Titolo(minimo, righe ?: listOf(testo))
                break
            }
            dimensione--
        }
        risultato
    }
    T(
        testo = titolo.righe.joinToString("\n"),
        px = titolo.px,
        peso = 500,
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2,
        minLines = 2,
        allineamento = align,
        interlineaScala = 1.15f,
    )
}
