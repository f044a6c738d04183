package top.comunicazione.player.core;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;

/**
 * Il livello di prestazioni corrente.
 */
public abstract class Prestazioni {

  /**
   * Starts at PIENE. NeverEqualPolicy notifies on every write, even a write of the same level.
   */
  public static final ParcelableSnapshotMutableState livello$delegate = Updater.mutableStateOf(LivelloPrestazioni.PIENE, NeverEqualPolicy.INSTANCE$3);

  /** Vero se il livello è PIENE. */
  public static boolean getPiene() {
    return (LivelloPrestazioni) livello$delegate.getValue() == LivelloPrestazioni.PIENE;
  }
}
