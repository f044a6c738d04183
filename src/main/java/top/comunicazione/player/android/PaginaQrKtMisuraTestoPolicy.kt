package top.comunicazione.player.android

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints

/**
 * Misura [t] con [stile] entro la larghezza massima del contenitore (a capo solo se
 * [maxLines] > 1) e occupa la dimensione del testo, limitata ai vincoli; non piazza figli.
 */
class PaginaQrKtMisuraTestoPolicy(private val misuratore: TextMeasurer, private val t: String, private val stile: TextStyle, private val maxLines: Int) : MeasurePolicy {
    override fun MeasureScope.measure(
        misurabili: List<Measurable>,
        vincoli: Constraints,
    ): MeasureResult {
        // Only a maximum width is given, so the height is unbounded. Text taller than the
        // container is clamped below.
        val r = misuratore.measure(
            AnnotatedString(t),
            stile,
            softWrap = maxLines > 1,
            maxLines = maxLines,
            constraints = Constraints(maxWidth = vincoli.maxWidth),
        )
        // For example, 120 px of text in an 80..200 slot stays 120, while in a 0..100 slot it
        // becomes 100.
        val lung = r.size.width.coerceIn(vincoli.minWidth, vincoli.maxWidth)
        val alt = r.size.height.coerceIn(vincoli.minHeight, vincoli.maxHeight)
        return layout(lung, alt) {}
    }
}
