package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TastoIndietroTelefono {
    /**
     * GRIGIO is ARGB with alpha 0xE0 over white, which is white at about 88% opacity (224/255).
     */
    val GRIGIO = Color(0xE0FFFFFFL)

    // Scale factor relative to a 720dp short side, never below 1.
    @Composable
    fun scala(): Float {
        val configuration = LocalConfiguration.current
        val minimo = Math.min(configuration.screenWidthDp, configuration.screenHeightDp)
        // The divisor is the shorter side, so rotating the screen does not change the result. A
        // 1440dp short side gives 2.0, and a 360dp side gives 0.5, which is raised to 1.
        var falso = minimo / 720.0f
        if (falso < 1.0f) {
            falso = 1.0f;
        }
        return falso;
    }

    @Composable
    fun margine(): Dp {
        // The margin grows with the scale and never drops below 14: 14 at scale 1, 28 at scale 2.
        val scala = (scala() * 14).dp
        return scala;
    }
}

// The round back button of the phone pages (body in TastoIndietroTelefonoContent).
@Composable
fun TastoIndietroTelefono(modifier: Modifier = Modifier, tag: String, onClick: () -> Unit) =
    TastoIndietroTelefonoContent(modifier, tag, onClick)()
