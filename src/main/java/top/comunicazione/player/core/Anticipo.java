package top.comunicazione.player.core;

public final class Anticipo {
    public final int perLato;
    public int primaDiPrima;
    public boolean avanti;

    public Anticipo(int perLato) {
        this.perLato = perLato;
        // -1 lies outside every valid list index, so it can be told apart from a real first
        // position.
        this.primaDiPrima = -1;
        this.avanti = true;
    }
}
