package top.comunicazione.player.core;

/**
 * Le tappe dell'avvio di una riproduzione, a partire da [apertoA]. Ogni misura vale -1 finché non
 * è stata presa.
 */
public final class Tappe {
    public final long apertoA;
    public long manifestMs;
    public long manifestByte;
    public String manifestHost;
    public long segmentoMs;
    public long segmentoByte;
    public long segmentoScaricoMs;
    public long primoFotogrammaMs;
    /**
     * The counters segmentiPrima and bytePrima start at 0, not -1, unlike the timings and sizes
     * above.
     */
    public int segmentiPrima;
    public long bytePrima;

    public Tappe(long apertoA) {
        this.apertoA = apertoA;
        manifestMs = -1L;
        manifestByte = -1L;
        manifestHost = "";
        segmentoMs = -1L;
        segmentoByte = -1L;
        segmentoScaricoMs = -1L;
        primoFotogrammaMs = -1L;
    }
}
