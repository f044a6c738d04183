package top.comunicazione.player.android;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Captures every argument of an AvatarTondo call so the same call can be replayed with the same
 * values.
 */
public final class AvatarKt$$ExternalSyntheticLambda0 implements Function2 {
    public final String nome;
    public final int dimensione;
    public final String iniziali;
    public final boolean evidenziato;
    public final boolean attivo;
    public final Modifier modificatore;
    public final boolean selezionato;
    public final int flagsBase;
    public final int flagsExtra;

    public AvatarKt$$ExternalSyntheticLambda0(String nome, int dimensione, String iniziali, boolean evidenziato, boolean attivo, Modifier modificatore, boolean selezionato, int flagsBase, int flagsExtra) {
        this.nome = nome;
        this.dimensione = dimensione;
        this.iniziali = iniziali;
        this.evidenziato = evidenziato;
        this.attivo = attivo;
        this.modificatore = modificatore;
        this.selezionato = selezionato;
        this.flagsBase = flagsBase;
        this.flagsExtra = flagsExtra;
    }

    @Override
    public final Object invoke(Object o, Object changed) {
        ComposerImpl composer = (ComposerImpl) o;
        ((Integer) changed).getClass();
        // Only flagsBase gets the low bit ORed in before the flags are rebuilt. flagsExtra is
        // passed on unchanged.
        int cambio = Updater.updateChangedFlags(flagsBase | 1);
        boolean sel = selezionato;
        int extra = flagsExtra;
        UiKt.AvatarTondo(nome, dimensione, iniziali, evidenziato, attivo, modificatore, sel, composer, cambio, extra);
        return Unit.INSTANCE;
    }
}
