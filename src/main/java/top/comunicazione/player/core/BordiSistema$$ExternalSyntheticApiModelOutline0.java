package top.comunicazione.player.core;

import android.view.Window;

public abstract class BordiSistema$$ExternalSyntheticApiModelOutline0 {
    /**
     * Needs API 29 or higher. applica checks the SDK level before calling it.
     */
    public static void disableNavBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
