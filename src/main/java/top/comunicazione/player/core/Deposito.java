package top.comunicazione.player.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Dove stanno i byte di un file: come leggerli, scriverli, cancellarli. */
public interface Deposito {
    /**
     * leggi can throw FileNotFoundException, and scrivi and rinomina can throw IOException.
     * lunghezza may return null.
     */
    String getChiave();
    InputStream leggi(Scaricato record) throws FileNotFoundException;
    Scrittura scrivi(Scaricato record, long da) throws IOException;
    boolean cancella(Scaricato record);
    String sorgente(Scaricato record);
    boolean sparito(Scaricato record);
    String identita(Scaricato record);
    String rinomina(Scaricato record, String nuovoNome) throws IOException;
    void finito(Scaricato record);
    Scaricati$Spazio spazio();
    Long lunghezza(Scaricato record);
    boolean disponibile();
}
