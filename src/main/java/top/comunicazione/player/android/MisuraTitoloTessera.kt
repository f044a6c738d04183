/*
 * Returns the pixel width of text laid out on one unwrapped line, in Poppins W500 at the requested
 * size times a scale factor.
 */
package top.comunicazione.player.android

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

internal class MisuraTitoloTessera(
    private val density: Density,
    private val measurer: TextMeasurer,
    private val scala: Float,
) : (String, Int) -> Float {

    override fun invoke(text: String, fontSizeSp: Int): Float {
        // Size goes through dp before sp, so the user's font scale cancels out: 20 with scala 1.5
        // renders as 30dp.
        val font = TextStyle(
            fontFamily = Poppins, fontWeight = FontWeight.W500,
            fontSize = with(density) { (fontSizeSp * scala).dp.toSp() },
        )
        val layoutSingleline = measurer.measure(
            AnnotatedString(text), style = font, softWrap = false, maxLines = 1,
        )
        return layoutSingleline.size.width.toFloat()
    }

}
