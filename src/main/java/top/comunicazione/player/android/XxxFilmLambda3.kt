/*
 * Stores a Tsp call's text, size, colour, weight and modifier so it can be composed again through
 * invoke.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class XxxFilmLambda3(
    private val testo: String,
    private val size: Int,
    private val color: Long,
    private val peso: Int,
    private val modifier: Modifier,
    private val primaMaschera: Int,
    private val secondaMaschera: Int,
    private val kind: Int,
) {
    /** Ridisegna Tsp con gli argomenti catturati; le maschere non servono più. */
    @Composable
    operator fun invoke() {
        // The colour is kept as a Long and rebuilt with Color(ULong), so it must hold the packed
        // bits of a Color's value.
        Tsp(testo, size, Color(color.toULong()), peso, modifier)
    }
}
