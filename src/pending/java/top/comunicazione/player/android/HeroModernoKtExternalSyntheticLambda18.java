/*
 * Holds every argument of one BackdropProporzionato call, including the caller's changed and
 * defaults masks. This lets the call be repeated unchanged whenever invoke receives a composer. It
 * serves a single purpose, so unlike its neighbours it carries no classId.
 */
package top.comunicazione.player.android;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import top.comunicazione.player.core.UsoImmagine;

public final class HeroModernoKtExternalSyntheticLambda18 implements Function2 {
    public final String f$0;
    public final String f$1;
    public final UsoImmagine f$2;
    public final String f$3;
    public final Modifier.Companion f$4;
    public final boolean f$5;
    public final boolean f$6;
    public final int f$7;
    public final FotogrammaRigo f$8;
    public final boolean f$9;
    public final Function4 f$10;
    public final int f$11;
    /**
     * The defaults mask is passed through exactly as stored. The changed mask in f$11 is adjusted
     * at invoke time.
     */
    public final int f$13;

    public HeroModernoKtExternalSyntheticLambda18(String url, String chiave, UsoImmagine usoImmagine, String descrizione, Modifier.Companion companion, boolean ferma, boolean misurata, int indice, FotogrammaRigo fotogrammaRigo, boolean coperta, Function4 function4, int changed, int defaults) {
        this.f$0 = url;
        this.f$1 = chiave;
        this.f$2 = usoImmagine;
        this.f$3 = descrizione;
        this.f$4 = companion;
        this.f$5 = ferma;
        this.f$6 = misurata;
        this.f$7 = indice;
        this.f$8 = fotogrammaRigo;
        this.f$9 = coperta;
        this.f$10 = function4;
        this.f$11 = changed;
        this.f$13 = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The changed argument of invoke is never read. Instead, the stored f$11 is ORed with 1
        // before Updater.updateChangedFlags. For example, a stored 6 goes in as 7, and a stored 7
        // stays 7.
        HeroModernoKt.BackdropProporzionato(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, (ComposerImpl) composer, Updater.updateChangedFlags(this.f$11 | 1), this.f$13);
        return Unit.INSTANCE;
    }
}
