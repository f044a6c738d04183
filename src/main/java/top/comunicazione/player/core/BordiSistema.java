package top.comunicazione.player.core;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public abstract class BordiSistema {
    public static final float MARGINE_CAPSULA = 8;

    // Shows the system bars (opaque black) or hides them for fullscreen.
    public static void applica(Window finestra, boolean mostra) {
        // A null window makes the call a no-op.
        if (finestra == null) {
            return;
        }
        View decorView = finestra.getDecorView();
        // The compat controller picks the implementation the running API level supports.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(finestra, decorView);
        if (mostra) {
            // 1024 is FLAG_FULLSCREEN. Clearing it lets the status bar show again.
            finestra.clearFlags(1024);
            // From API 35 the window is edge-to-edge and bar colors are ignored, so they are set
            // only below that level.
            if (Build.VERSION.SDK_INT < 35) {
                // -16777216 is 0xFF000000, opaque black.
                finestra.setStatusBarColor(-16777216);
                finestra.setNavigationBarColor(-16777216);
            }
            // The contrast setter exists only from API 29.
            if (Build.VERSION.SDK_INT >= 29) {
                finestra.setNavigationBarContrastEnforced(false);
            }
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
            // Behavior 1 is the default, so the bars stay visible.
            controller.setSystemBarsBehavior(1);
            controller.show(WindowInsetsCompat.Type.systemBars());
            return;
        }
        // The fullscreen flag is set before hiding. Behavior 2 lets a swipe reveal the bars
        // briefly before they hide again.
        finestra.addFlags(1024);
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(2);
    }
}
