/*
 * Frames an editor page with a full-screen radial gradient, a column of fixed width centred at the
 * top and, on touch screens only, a back button in the top-left corner. The screen size decides
 * whether a touch device counts as a wide landscape screen, and from that the column width and
 * whether it scrolls. The caller's content receives the no-scroll flag, so it can lay itself out
 * to fit the fixed height.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag

class EditorStilePaginaSopra1(
    private val touch: Boolean,
    private val tag: String,
    private val indietro: () -> Unit,
    private val contenuto: @Composable ColumnScope.(Boolean) -> Unit,
) {
    @Composable
    operator fun invoke() {
        val configuration = LocalConfiguration.current
        val larghezza = configuration.screenWidthDp
        val altezza = configuration.screenHeightDp
        // Wide landscape means a touch screen wider than tall whose width scaled to a short side
        // of 720 reaches 1000; for example 900×400 gives 900×720/400 = 1620, so it counts, while
        // 800×600 gives 960 and does not.
        val piccolo =
            touch &&
                larghezza > altezza &&
                (larghezza * 720f / minOf(larghezza, altezza).coerceAtLeast(1)) >= 1000f
        // Without touch or on a wide landscape screen the page does not scroll
        val stretto = !touch || piccolo
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(
                            Color(0xFF0E5C5E),
                            Color(0xFF07292B),
                            Color(0xFF141414),
                        ),
                        radius = 1700f,
                    ),
                )
                .pointerInput(Unit) {
                    // The empty tap handler takes taps on the background and does nothing with
                    // them.
                    detectTapGestures { }
                }
                .testTag(tag),
            contentAlignment = Alignment.TopStart,
        ) {
            // Without touch the width is 1640, and on a normal touch screen it is 664; on a wide
            // landscape screen it is the scaled width minus 80, capped at 1500, so 900×400 gives
            // 1620 − 80 = 1540, which becomes 1500.
            val larghezzaPagina =
                when {
                    !touch -> 1640f
                    piccolo -> {
                        val compattoW = configuration.screenWidthDp
                        val compattoH = configuration.screenHeightDp
                        // coerceAtLeast(1) keeps the division away from zero if a dimension is
                        // reported as 0.
                        val minAxis = minOf(compattoW, compattoH).coerceAtLeast(1)
                        ((compattoW * 720f / minAxis) - 80f).coerceAtMost(1500f)
                    }
                    else -> 664f
                }
            val modifierPagina =
                Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxHeight()
                    .width(larghezzaPagina.toInt().tv)
                    .let {
                        // Only a touch screen that is not wide landscape scrolls, while the other
                        // layouts keep to the screen height.
                        if (!stretto) {
                            it.verticalScroll(ricordaScorrimento())
                        } else {
                            it
                        }
                    }
            // The padding comes after the scroll modifier, so it scrolls with the content rather
            // than staying fixed.
            Column(
                modifier =
                    modifierPagina
                        .padding(
                            top = (if (touch) 84 else 90).tv,
                            bottom = (if (touch) 24 else 50).tv,
                        ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) { contenuto(stretto) }
            // The back button is shown only on touch screens, inset by
            // TastoIndietroTelefono.margine() on both sides, and its tag adds "-indietro" to the
            // page tag.
            if (touch) {
                TastoIndietroTelefono(
                    Modifier.align(Alignment.TopStart).padding(start = TastoIndietroTelefono.margine(), top = TastoIndietroTelefono.margine()),
                    "$tag-indietro",
                    { indietro() },
                )
            }
        }
    }
}
