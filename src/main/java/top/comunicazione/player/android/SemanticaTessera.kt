/*
 * Fills a carousel tile's semantics with its title id, a scale and its content description.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import kotlin.math.abs

import top.comunicazione.player.core.CaroselloStato

/** Semantica di una tessera del carosello: id, scala e descrizione. */
internal class SemanticaTessera(
    private val tessera: CaroselloStato.Tessera,
    private val i: Int,
    private val apriDiretta: () -> Float,
    private val descrizione: String,
) : (SemanticsConfiguration) -> Unit {
    override fun invoke(configurazione: SemanticsConfiguration) {
        configurazione[IdCella] = tessera.titolo.id
        // The scale runs from 0.9, at a distance of one or more from apriDiretta(), up to 1.0 at
        // distance zero; for example, a distance of 0.5 gives 0.95.
        configurazione[ScalaTessera] =
            (1f - abs(apriDiretta() - i)).coerceIn(0f, 1f) * 0.100000024f + 0.9f

        configurazione.contentDescription = descrizione
    }
}
