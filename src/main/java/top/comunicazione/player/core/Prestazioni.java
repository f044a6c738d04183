package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

/**
 * Il livello di prestazioni corrente.
 */
public abstract class Prestazioni {

  /**
   * Starts at PIENE. NeverEqualPolicy notifies on every write, even a write of the same level.
   */
  public static final MutableState livello$delegate = SnapshotStateKt.mutableStateOf(LivelloPrestazioni.PIENE, SnapshotStateKt.neverEqualPolicy());

  /** Vero se il livello è PIENE. */
  public static boolean getPiene() {
    return (LivelloPrestazioni) livello$delegate.getValue() == LivelloPrestazioni.PIENE;
  }
}
