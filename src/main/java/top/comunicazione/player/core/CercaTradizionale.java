package top.comunicazione.player.core;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * SEZIONI holds exactly FILM, SERIE and LIVE, in that order.
 */
public abstract class CercaTradizionale {

    /** Le sezioni coperte dalla cerca: le tre liste classiche. */
    public static final Set SEZIONI = SetsKt.setOf(new Pagina[]{Pagina.FILM, Pagina.SERIE, Pagina.LIVE});
}
