/*
 * Models a bar of elements as snapshot state: an optional INDIETRO, an optional PILLOLA, and
 * PUNTINI. Focus enters the bar with suDaColonna, moves with sinistra and destra, and leaves with
 * giu or back. OK on PUNTINI opens a menu whose entry count is read from voci each time. menuSu
 * and menuGiu move inside that menu, and the next OK stores the choice in voceScelta. Each key
 * method first checks the flags and does nothing when the key does not apply.
 */
package top.comunicazione.player.core;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlin.ranges.RangesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/** Lo stato vivo del menu telecomando: su puntini, elemento scelto, menu aperto, indice. */
public final class MenuTelecomando {
    public final MutableState elemento$delegate;
    public final MutableIntState indice$delegate;
    public final MutableState aperto$delegate;
    public final MutableState suPuntini$delegate;
    public final Function0 voci;
    public final boolean conIndietro;
    public final boolean conPillola;
    public int voceScelta;

    /**
     * The 1 bit of i turns INDIETRO on. The 2 bit forces PILLOLA off; otherwise z decides. For
     * example, i = 3 gives INDIETRO without PILLOLA whatever z is.
     */
    public MenuTelecomando(boolean z, Function0 voci, int i) {
        this.conIndietro = (i & 1) != 0;
        this.conPillola = (i & 2) != 0 ? false : z;
        this.voci = voci;
        this.suPuntini$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.neverEqualPolicy());
        this.elemento$delegate = SnapshotStateKt.mutableStateOf(MenuTelecomando.Elemento.PUNTINI, SnapshotStateKt.neverEqualPolicy());
        this.aperto$delegate = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.neverEqualPolicy());
        this.indice$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
        // Stays -1 until an OK on an open menu stores a real index. ok never returns -1 because it
        // reads voceScelta only after okEsito has set it.
        this.voceScelta = -1;
    }

    public MenuTelecomando(boolean z, Function0 voci) {
        this(z, voci, 0);
    }

    /**
     * Closes an open menu first; focus leaves the bar only once the menu is already closed.
     */
    public final void back() {
        if (getAperto()) {
            setAperto(false);
        } else if (getSuPuntini()) {
            this.suPuntini$delegate.setValue(Boolean.FALSE);
        }
    }

    public final void destra() {
        if (!getSuPuntini() || getAperto()) {
            return;
        }
        // If the current element has dropped out of the list, indexOf gives -1, so focus lands on
        // the first element. At the end of the list the clamp keeps focus on the last element.
        int indexOf = getElementi().indexOf(getElemento()) + 1;
        List elementi = getElementi();
        int ultimo = getElementi().size() - 1;
        this.elemento$delegate.setValue((MenuTelecomando.Elemento) elementi.get(indexOf > ultimo ? ultimo : indexOf));
    }

    public final boolean getAperto() {
        return ((Boolean) this.aperto$delegate.getValue()).booleanValue();
    }

    public final List getElementi() {
        List lista = this.conIndietro ? CollectionsKt.listOf(MenuTelecomando.Elemento.INDIETRO) : CollectionsKt.emptyList();
        MenuTelecomando.Elemento puntini = MenuTelecomando.Elemento.PUNTINI;
        List plus = CollectionsKt.plus((Collection) lista, this.conPillola ? (Iterable) ArraysKt.asList(new MenuTelecomando.Elemento[]{MenuTelecomando.Elemento.PILLOLA, puntini}) : (Iterable) CollectionsKt.listOf(puntini));
        // With zero menu entries PUNTINI is removed unless it is the only element. INDIETRO on,
        // PILLOLA off and 0 entries gives [INDIETRO], while with both off the list stays
        // [PUNTINI]. The result is never empty.
        return (((Number) this.voci.invoke()).intValue() != 0 || plus.size() <= 1) ? plus : CollectionsKt.minus(plus, puntini);
    }

    public final int getIndice() {
        return this.indice$delegate.getIntValue();
    }

    public final MenuTelecomando.Elemento getElemento() {
        return (MenuTelecomando.Elemento) this.elemento$delegate.getValue();
    }

    public final boolean getSuPuntini() {
        return ((Boolean) this.suPuntini$delegate.getValue()).booleanValue();
    }

    public final void giu() {
        if (getSuPuntini() && !getAperto()) {
            this.suPuntini$delegate.setValue(Boolean.FALSE);
        }
    }

    /**
     * Clamped to count - 1 and at least 0. With 3 entries an index of 2 stays 2, and an index left
     * above a shrunken count drops to the new last entry.
     */
    public final void menuGiu() {
        if (getAperto()) {
            int intValue = this.indice$delegate.getIntValue() + 1;
            int intValue2 = ((Number) this.voci.invoke()).intValue() - 1;
            if (intValue2 < 0) {
                intValue2 = 0;
            }
            if (intValue > intValue2) {
                intValue = intValue2;
            }
            this.indice$delegate.setIntValue(intValue);
        }
    }

    public final void menuSu() {
        if (getAperto()) {
            int intValue = this.indice$delegate.getIntValue() - 1;
            if (intValue < 0) {
                intValue = 0;
            }
            this.indice$delegate.setIntValue(intValue);
        }
    }

    /** L'indice della voce scelta, se l'OK ha scelto una voce del menu. */
    public final Integer ok() {
        // okEsito runs here with all its side effects, so calling ok counts as the OK press and
        // may open or close the menu even when it returns null.
        if (okEsito() == MenuTelecomando.Esito.VOCE) {
            return Integer.valueOf(this.voceScelta);
        }
        return null;
    }

    /**
     * An open menu takes the OK first. Otherwise the bar acts by element ordinal: 0 is INDIETRO, 1
     * is PUNTINI, and 2 (PILLOLA) gives APRI_CERCA. PUNTINI opens the menu at index 0 only when
     * voci reports at least one entry; otherwise the result is NIENTE.
     */
    public final MenuTelecomando.Esito okEsito() {
        if (getAperto()) {
            this.voceScelta = this.indice$delegate.getIntValue();
            setAperto(false);
            return MenuTelecomando.Esito.VOCE;
        }
        if (getSuPuntini()) {
            int ordinal = getElemento().ordinal();
            if (ordinal == 0) {
                return MenuTelecomando.Esito.INDIETRO;
            }
            if (ordinal == 1) {
                if (((Number) this.voci.invoke()).intValue() > 0) {
                    setAperto(true);
                    this.indice$delegate.setIntValue(0);
                    return MenuTelecomando.Esito.MENU_APERTO;
                }
            } else {
                if (ordinal == 2) {
                    return MenuTelecomando.Esito.APRI_CERCA;
                }
                throw new KotlinNothingValueException();
            }
        }
        return MenuTelecomando.Esito.NIENTE;
    }

    public final void setAperto(boolean z) {
        this.aperto$delegate.setValue(Boolean.valueOf(z));
    }

    public final void setSuPuntini(boolean z) {
        this.suPuntini$delegate.setValue(Boolean.valueOf(z));
    }

    public final void setElemento(MenuTelecomando.Elemento elemento) {
        this.elemento$delegate.setValue(elemento);
    }

    public final void sinistra() {
        if (!getSuPuntini() || getAperto()) {
            return;
        }
        int indexOf = getElementi().indexOf(getElemento());
        // A missing element gives indexOf -1, and the clamp sends focus to the first element, as
        // it does at the start of the list.
        this.elemento$delegate.setValue((MenuTelecomando.Elemento) getElementi().get(indexOf - 1 < 0 ? 0 : indexOf - 1));
    }

    /**
     * Enters the bar only when z is true and returns whether it did. Focus goes to the first
     * element that is not INDIETRO, so PILLOLA when present, else PUNTINI. If only INDIETRO is
     * left, focus falls back to the first element.
     */
    public final boolean suDaColonna(boolean z) {
        if (!z) {
            return false;
        }
        this.suPuntini$delegate.setValue(Boolean.TRUE);
        List elementi = getElementi();
        Iterator it = elementi.iterator();
        MenuTelecomando.Elemento trovato = null;
        while (it.hasNext()) {
            MenuTelecomando.Elemento elemento = (MenuTelecomando.Elemento) it.next();
            if (elemento != MenuTelecomando.Elemento.INDIETRO) {
                trovato = elemento;
                break;
            }
        }
        if (trovato == null) {
            trovato = (MenuTelecomando.Elemento) CollectionsKt.first(elementi);
        }
        this.elemento$delegate.setValue(trovato);
        return true;
    }

    public enum Elemento {
        INDIETRO,
        PUNTINI,
        PILLOLA
    }

    public enum Esito {
        NIENTE,
        MENU_APERTO,
        VOCE,
        INDIETRO,
        APRI_CERCA
    }
}
