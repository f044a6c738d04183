package top.comunicazione.player.core;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.compose.ui.unit.DpKt;
import androidx.core.view.MenuHostHelper;
import androidx.core.view.WindowInsetsControllerCompat$Impl20;
import androidx.core.view.WindowInsetsControllerCompat$Impl23;
import androidx.core.view.WindowInsetsControllerCompat$Impl26;
import androidx.core.view.WindowInsetsControllerCompat$Impl30;
import androidx.core.view.WindowInsetsControllerCompat$Impl35;

public abstract class BordiSistema {
    public static final float MARGINE_CAPSULA = 8;

    // Shows the system bars (opaque black) or hides them for fullscreen.
    public static void applica(Window finestra, boolean mostra) {
        // A null window makes the call a no-op.
        if (finestra == null) {
            return;
        }
        View decorView = finestra.getDecorView();
        MenuHostHelper helper = new MenuHostHelper(decorView);
        DpKt controller;
        // Picks the newest controller implementation the running API level supports. Each branch
        // is valid only from its own minimum SDK.
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new WindowInsetsControllerCompat$Impl35(finestra, helper);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new WindowInsetsControllerCompat$Impl30(finestra, helper);
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new WindowInsetsControllerCompat$Impl26(finestra, helper);
        } else if (Build.VERSION.SDK_INT >= 23) {
            controller = new WindowInsetsControllerCompat$Impl23(finestra, helper);
        } else {
            controller = new WindowInsetsControllerCompat$Impl20(finestra, helper);
        }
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
            // The contrast setter exists only from API 29, and the helper keeps older devices from
            // loading it.
            if (Build.VERSION.SDK_INT >= 29) {
                BordiSistema$$ExternalSyntheticApiModelOutline0.disableNavBarContrast(finestra);
            }
            controller.setAppearanceLightStatusBars();
            controller.setAppearanceLightNavigationBars();
            // Behavior 1 is the default, so the bars stay visible.
            controller.setSystemBarsBehavior(1);
            controller.show();
            return;
        }
        // The fullscreen flag is set before hiding. Behavior 2 lets a swipe reveal the bars
        // briefly before they hide again.
        finestra.addFlags(1024);
        controller.hide();
        controller.setSystemBarsBehavior(2);
    }
}
