package top.comunicazione.player.android;

import android.content.res.Configuration;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public abstract class TastoIndietroTelefono {
    /**
     * GRIGIO is ARGB with alpha 0xE0 over white, which is white at about 88% opacity (224/255).
     */
    public static final long GRIGIO = ColorKt.Color(0xE0FFFFFFL);

    // Scale factor relative to a 720dp short side, never below 1.
    public static float scala(ComposerImpl composer) {
        composer.startReplaceGroup(1942034983);
        Configuration configuration = (Configuration) composer.consume(AndroidCompositionLocals_androidKt.LocalConfiguration);
        int minimo = Math.min(configuration.screenWidthDp, configuration.screenHeightDp);
        // The divisor is the shorter side, so rotating the screen does not change the result. A
        // 1440dp short side gives 2.0, and a 360dp side gives 0.5, which is raised to 1.
        float falso = minimo / 720.0f;
        if (falso < 1.0f) {
            falso = 1.0f;
        }
        // This closes the group opened at the top of the method. Every path must reach it before
        // returning, or the composer's groups go out of balance.
        composer.end(false);
        return falso;
    }

    public static float margine_chRvn1I(ComposerImpl composer) {
        composer.startReplaceGroup(1783165204);
        // The margin grows with the scale and never drops below 14: 14 at scale 1, 28 at scale 2.
        float scala = scala(composer) * 14;
        composer.end(false);
        return scala;
    }
}
