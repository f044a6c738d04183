/*
 * Holds step-tracking state: an observable count of requested steps, counters, and last-move times
 * that start at a large negative value. ultimoPassoMs is static and volatile, so every instance
 * reads and writes one shared value across threads.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

public final class PassiAVideo {
    /** Quanti passi sono stati chiesti. */
    public final MutableIntState chiesti$delegate = SnapshotIntStateKt.mutableIntStateOf(0);

    public final int getChiesti() {
        return this.chiesti$delegate.getIntValue();
    }

    public final void setChiesti(int i) {
        this.chiesti$delegate.setIntValue(i);
    }

    /** Condiviso fra tutte le istanze. */
    public static volatile long ultimoPassoMs = -4611686018427387904L;

    /**
     * uptimeMillis counts milliseconds since boot without deep sleep, so readings taken from this
     * clock never go backwards.
     */
    public final Function0<Long> orologio = SystemClock::uptimeMillis;

    public int segni;
    public int disegnati;
    public boolean ultimoRipetuto;

    /** Quando ti sei mosso l'ultima volta. */
    public long ultimoMs = -4611686018427387904L;
}
