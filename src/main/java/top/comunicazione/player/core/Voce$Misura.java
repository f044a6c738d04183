package top.comunicazione.player.core;

/**
 * Le misure del microfono, separate.
 */
public final class Voce$Misura {
    public final boolean risolve;
    public final boolean riconoscitore;
    public final boolean fire;

    public Voce$Misura(boolean risolve, boolean riconoscitore, boolean fire) {
        this.risolve = risolve;
        this.riconoscitore = riconoscitore;
        this.fire = fire;
    }

    /**
     * Availability follows risolve alone. riconoscitore and fire never change it.
     */
    public final boolean getDisponibile() {
        return risolve;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are Boolean's hash values for true and false. They are combined with 31 in
        // field order, matching the fields equals compares.
        return ((risolve ? 1231 : 1237) * 31 + (riconoscitore ? 1231 : 1237)) * 31 + (fire ? 1231 : 1237);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Voce$Misura)) {
            return false;
        }
        Voce$Misura misura = (Voce$Misura) o;
        return risolve == misura.risolve && riconoscitore == misura.riconoscitore && fire == misura.fire;
    }

    @Override
    public final String toString() {
        return "Misura(risolve=" + risolve + ", riconoscitore=" + riconoscitore + ", fire=" + fire + ")";
    }
}
