/*
 * Draws text on a single line, first shrinking its font to fit the available width and then
 * cutting off anything still too wide with an ellipsis.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun BoxWithConstraintsScope.TitoloUnaRigaContent(
    testo: String,
    base: TextStyle,
    misuratore: TextMeasurer,
    tag: String?,
    colore: Color,
) {
    // With an unbounded width, the first measurement always fits, so the base style is kept.
    val maxWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else Int.MAX_VALUE
    // Shrinks the font, never below 70% of the base size, until the text fits on one line
    val stile = remember(testo, base, maxWidth, misuratore) {
        val minimo = base.fontSize * 0.7f
        var corrente = base
        // The loop runs at most six rounds, measuring once per round.
        for (tentativo in 0 until 6) {
            val larghezza = misuratore.measure(testo, corrente, softWrap = false, maxLines = 1).size.width
            if (larghezza <= maxWidth) {
                break
            }
            // The loop stops once the size has reached the floor, since it cannot shrink any
            // further.
            if (corrente.fontSize.value <= minimo.value) {
                break
            }
            // Example: with a maxWidth of 300 and a measured width of 400, the factor is 0.735, so
            // 20sp becomes 14.7sp; this stays above the 14sp floor. The 0.98 aims slightly under
            // an exact fit.
            val fattore = maxWidth.toFloat() / larghezza * 0.98f
            var dimensione = corrente.fontSize * fattore
            if (dimensione.value < minimo.value) {
                dimensione = minimo
            }
            corrente = corrente.copy(fontSize = dimensione)
        }
        corrente
    }
    // The ellipsis handles any width still left over after the floor is reached or the six rounds
    // are used up.
    Text(
        text = testo,
        modifier = tag?.let { Modifier.testTag(it) } ?: Modifier,
        color = colore,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        style = stile,
    )
}
