package top.comunicazione.player.android;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;

import kotlin.collections.EmptyList;

/**
 * fondo is always 0.
 */
public final class ImpostazioniVerticaliStato {
    public final int fondo;

    /**
     * NeverEqualPolicy makes every write notify readers, even when the same list is written again.
     * Starts empty.
     */
    public final ParcelableSnapshotMutableState pila$delegate = Updater.mutableStateOf(EmptyList.INSTANCE, NeverEqualPolicy.INSTANCE$3);

    public ImpostazioniVerticaliStato() { this.fondo = 0; }
}
