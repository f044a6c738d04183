package top.comunicazione.player.core;

import java.util.List;

/**
 * Only getters plus etichetta; nothing here changes the state.
 */
public interface ColonneStato {
    int getIndiceCategoria();
    List getCategorie();
    boolean getFuocoSuCategorie();
    String getCategoriaAttiva();
    boolean getFuocoSuLista();
    List getLista();
    int getIndiceLista();
    Canale getEvidenziato();
    String etichetta(Canale c);
}
