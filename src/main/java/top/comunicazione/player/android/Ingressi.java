/*
 * Two input filters: eTelecomando accepts only a non-repeated action-0 key event whose code is in
 * TASTI and whose flag bit 2 is clear, and eTocco accepts only action-0 motion events from source
 * 4098.
 */
package top.comunicazione.player.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class Ingressi {
    public static final Set TASTI = SetsKt.setOf(new Integer[]{19, 20, 21, 22, 23});

    public static boolean eTelecomando(KeyEvent event) {
        if (event.getAction() != 0 || event.getRepeatCount() != 0) {
            return false;
        }
        Integer integer = event.getKeyCode();
        return TASTI.contains(integer) && (event.getFlags() & 2) == 0;
    }

    public static boolean eTocco(MotionEvent event) {
        if (event.getActionMasked() != 0 || !event.isFromSource(4098) || event.getPointerCount() <= 0) {
            return false;
        }
        // Only the first pointer's tool type is checked. The pointer-count test above keeps index
        // 0 valid.
        int toolType = event.getToolType(0);
        return toolType == 1 || toolType == 2;
    }
}
