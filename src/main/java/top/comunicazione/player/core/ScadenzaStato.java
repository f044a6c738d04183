/*
 * Loads each list's expiry and state from the key-value store once, at construction, into an
 * observable map exposed through getListe and setListe. The value saved under scadenze_liste is
 * parsed as JSON; entries that are not objects are dropped, and any failure while reading leaves
 * the map empty.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/** Le scadenze delle liste, lette dalla memoria alla creazione. */
public final class ScadenzaStato {
    public final KeyValueStore memoria;

    /** Per ogni lista, la sua scadenza e il suo stato. */
    public final MutableState liste$delegate;

    public ScadenzaStato(KeyValueStore memoria) {
        this.memoria = memoria;
        Map liste = MapsKt.emptyMap();
        try {
            String salvato = memoria.get("scadenze_liste");
            // A missing saved value is read as an empty JSON object, which gives an empty map
            // without reaching the catch.
            Serializable data = new Json.Lettore(new StringReader(salvato == null ? "{}" : salvato)).valore();
            Map mappa = data instanceof Map ? (Map) data : null;
            if (mappa != null) {
                ArrayList coppie = new ArrayList();

                for (Map.Entry voce : (Set<Map.Entry>) mappa.entrySet()) {
                    String chiave = (String) voce.getKey();
                    // When Xui.obj gives null, coppia stays null and the entry is skipped.
                    Map o = Xui.obj(voce.getValue());
                    Pair coppia = null;
                    if (o != null) {
                        Object exp = o.get("exp");
                        Long scade;
                        // A number counts only when it is whole: 1700000000 becomes that Long,
                        // while 12.5 gives 12.5 % 1.0 = 0.5 and so a null expiry, though the entry
                        // is still kept.
                        if (exp instanceof Number) {
                            Number numero = (Number) exp;
                            // solo valori interi
                            scade = numero.doubleValue() % 1.0 == 0.0 ? Long.valueOf(numero.longValue()) : null;
                        } else if (exp instanceof String) {
                            // Text is trimmed and then parsed, so " 42 " becomes 42 and "abc"
                            // becomes null.
                            scade = StringsKt.toLongOrNull(StringsKt.trim((String) exp).toString());
                        } else {
                            scade = null;
                        }
                        coppia = new Pair(chiave, new Scadenza.Info(scade, Xui.stringa(o.get("stato"))));
                    }
                    if (coppia != null) {
                        coppie.add(coppia);
                    }
                }

                liste = MapsKt.toMap(coppie);
            }
        } catch (Exception e) {
            // dati salvati illeggibili: si parte senza scadenze
        }

        // neverEqualPolicy makes every setListe notify readers, even when the new map is equal to
        // the old one.
        this.liste$delegate = SnapshotStateKt.mutableStateOf(liste, SnapshotStateKt.neverEqualPolicy());
    }

    /** Le scadenze registrate, per nome della lista. */
    public final Map<String, Scadenza.Info> getListe() {
        return (Map<String, Scadenza.Info>) this.liste$delegate.getValue();
    }

    /**
     * Only the in-memory map is replaced; nothing here writes it back to memoria.
     */
    public final void setListe(Map<String, Scadenza.Info> liste) {
        this.liste$delegate.setValue(liste);
    }
}
