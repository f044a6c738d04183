/*
 * Holds one observable map, viste, whose changes Compose readers track.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.snapshots.SnapshotStateMap;

public final class RigheAVideo {
    public final SnapshotStateMap viste = new SnapshotStateMap();
}
