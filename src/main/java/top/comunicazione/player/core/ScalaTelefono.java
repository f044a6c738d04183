/*
 * Holds a shared observable value, banco, that starts null, and the fixed set of pages that are
 * scaled on a phone. Pages left out of the set include PLAYER, PERMESSO and CODICE.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.Set;

import kotlin.collections.SetsKt;

/** La scala delle pagine sul telefono. */
public abstract class ScalaTelefono {
    /**
     * Static, so one value is shared by every user of the class.
     */
    public static final MutableState banco$delegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.neverEqualPolicy());

    /** Le pagine che si scalano sul telefono. */
    public static final Set PAGINE = SetsKt.setOf(new Pagina[] {
        Pagina.DASHBOARD, Pagina.FILM, Pagina.SERIE,
        Pagina.LIVE, Pagina.XXX, Pagina.ARCHIVIO, Pagina.SCHEDA_FILM, Pagina.SCHEDA_SERIE, Pagina.VISUALIZZA_TUTTO, Pagina.SQUADRA, Pagina.CAMPIONATI,
        Pagina.PROFILI, Pagina.PROFILO, Pagina.IMPOSTAZIONI,
        Pagina.CATEGORIE, Pagina.PIN_PROFILO, Pagina.SCARICATI,
        Pagina.COLLEGA
    });
}
