package top.comunicazione.player.core;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Gli ordini in cui si possono disporre le pagine.
 */
public abstract class OrdiniPagina {
    /** L'ordine predefinito per i generi. */
    public static final OrdiniPagina.Ordine PREDEFINITO_GENERE = OrdiniPagina.Ordine.PIU_RECENTI;

    /** Tutti gli ordini proposti quando il server non ne indica. */
    public static final List<OrdiniPagina.Ordine> TUTTE = ArraysKt.asList(new OrdiniPagina.Ordine[] {
        OrdiniPagina.Ordine.ULTIMI_INSERITI, OrdiniPagina.Ordine.AZ, OrdiniPagina.Ordine.PIU_RECENTI,
        OrdiniPagina.Ordine.PIU_VOTATI, OrdiniPagina.Ordine.PIU_VISTI
    });

    /** I tre ordini ridotti. */
    public static final List<OrdiniPagina.Ordine> TRE = ArraysKt.asList(new OrdiniPagina.Ordine[] {
        OrdiniPagina.Ordine.ULTIMI_INSERITI, OrdiniPagina.Ordine.AZ, OrdiniPagina.Ordine.PIU_RECENTI
    });

    /** Vero se la stringa è una «x» seguita da una cifra. */
    public static boolean eXui(final String s) {
        // The length check comes before charAt(1), so a lone "x" returns false instead of
        // throwing. The match is case-sensitive, so "X1" is false.
        return s != null && StringsKt.startsWith(s, "x", false) && s.length() > 1
                && Character.isDigit(s.charAt(1));
    }

    /**
     * Gli ordini indicati dal server per nome, senza RANGO e senza doppioni; se non ne resta nessuno, quelli
     * predefiniti.
     */
    public static List<OrdiniPagina.Ordine> voci(final List ordini, final boolean serie) {
        List voci;
        // A null list skips the filtering and falls through to the defaults.
        if (ordini != null) {
            ArrayList pescati = new ArrayList();
            // Unchecked cast: any element that is not a String throws ClassCastException here.
            for (String server : (List<String>) ordini) {
                OrdiniPagina.Ordine trovato = null;
                // Matching is exact and case-sensitive on the server name. Names with no match are
                // dropped silently.
                for (OrdiniPagina.Ordine via : OrdiniPagina.Ordine.values()) {
                    if (via.server.equals(server)) {
                        trovato = via;
                        break;
                    }
                }

                if (trovato != null) {
                    pescati.add(trovato);
                }
            }

            ArrayList senzaRango = new ArrayList();
            for (Object ordine : pescati) {
                // RANGO is never offered, even when the server lists it.
                if ((OrdiniPagina.Ordine) ordine != OrdiniPagina.Ordine.RANGO) {
                    senzaRango.add(ordine);
                }
            }

            // distinct keeps the first occurrence, so the server's order survives.
            voci = CollectionsKt.distinct(senzaRango);
        } else {
            voci = null;
        }

        // For example, ["rango", "xyz"] leaves nothing, so the defaults apply. With serie set, the
        // defaults are the three-entry list.
        if (voci != null && !voci.isEmpty()) {return voci;}
        if (serie) {return OrdiniPagina.TRE;}
        return OrdiniPagina.TUTTE;
    }

    /**
     * Un ordine delle pagine e il nome con cui lo conosce il server.
     */
    public enum Ordine {
      /**
       * Server names must stay unique, because voci takes the first enum constant that matches.
       */
      RANGO("rango"),
      ULTIMI_INSERITI("aggiunti"),
      AZ("az"),
      PIU_RECENTI("anno"),
      PIU_VOTATI("voti"),
      PIU_VISTI("pop");

      public final String server;

      Ordine(String server) {
        this.server = server;
      }
    }
}
