package top.comunicazione.player.android;

import androidx.compose.ui.graphics.Path$_CC;

/**
 * Value pair of a row and a column. equals and hashCode both use exactly these two fields.
 */
public final class SquadraStato$Esito {
    public final int riga;
    public final int colonna;

    public SquadraStato$Esito(int riga, int colonna) {
        this.riga = riga;
        this.colonna = colonna;
    }

    public final int getColonna() {
        return this.colonna;
    }

    public final int getRiga() {
        return this.riga;
    }

    @Override
    public final String toString() {
        return Path$_CC.m(new StringBuilder("Esito(riga=").append(this.riga).append(", colonna="), this.colonna, ")");
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SquadraStato$Esito)) {
            return false;
        }
        SquadraStato$Esito esito = (SquadraStato$Esito) o;
        int riga = esito.riga;
        if (this.riga != riga) {
            return false;
        }
        return this.colonna == esito.colonna;
    }

    @Override
    public final int hashCode() {
        // For example, (2, 3) hashes to 65.
        return (this.riga * 31) + this.colonna;
    }
}
