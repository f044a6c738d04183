/*
 * Applies a one-argument action chosen by classId, with flag selecting between two values. The
 * actions set semantics tags and descriptions, set a scale on a graphics layer, or make a trimmed
 * copy of a Playlist.
 */
package top.comunicazione.player.android

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.testTag
import top.comunicazione.player.core.Playlist

class PlayerLambda13(
    val classId: Int,
    val flag: Boolean
) : (Any) -> Any? {

    override fun invoke(p1: Any): Any? {
        return when (classId) {
            0 -> {
                val configuration = p1 as SemanticsConfiguration
                configuration.testTag = "osd-cuore"
                configuration.contentDescription = if (flag) "Nei preferiti" else "Aggiungi ai preferiti"
                Unit
            }
            1 -> {
                val r = p1 as Playlist
                // Always drops profiliInizialiInCorso from extra, and drops profiloScelto only
                // when flag is set. Returns the new copy and leaves r as it was.
                r.copy(
                    extra = r.extra - "profiliInizialiInCorso" -
                        (if (flag) setOf("profiloScelto") else emptySet())
                )
            }
            2 -> {
                val scope = p1 as GraphicsLayerScope
                // Enlarges by 5 percent when flag is set; otherwise resets to normal size.
                val scale = if (flag) 1.05f else 1f
                scope.scaleX = scale
                scope.scaleY = scale
                Unit
            }
            3 -> {
                val configuration = p1 as SemanticsConfiguration
                configuration.testTag = if (flag) "sezione-fuoco" else "sezione-xxx"
                Unit
            }
            else -> {
                val configuration = p1 as SemanticsConfiguration
                configuration.contentDescription = if (flag) "Togli dai preferiti" else "Aggiungi ai preferiti"
                Unit
            }
        }
    }
}
