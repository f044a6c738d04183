package top.comunicazione.player.core;

import androidx.compose.runtime.Latch;

// Lo stato della scheda film del sopra.
public final class SchedaSopraStato extends Latch {
    /**
     * All state lives in the parent class; only the argument is passed on.
     */
    public SchedaSopraStato(int i) {
        super(i);
    }
}
