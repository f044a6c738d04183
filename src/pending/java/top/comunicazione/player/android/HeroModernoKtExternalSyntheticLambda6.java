/*
 * Re-runs either ImmagineHeroPersistente or Banda with captured arguments. Each constructor fixes
 * $r8$classId, so the call that invoke makes depends only on which constructor built the object.
 * The fields are shared by the two uses and hold different things in each. f$2 holds either the
 * title info or the label colours. f$4 and f$5 hold either the changed and defaults masks or two
 * plain ints passed to Banda.
 */
package top.comunicazione.player.android;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import top.comunicazione.player.core.Etichette;
import top.comunicazione.player.core.EtichetteRegola;
import top.comunicazione.player.core.SchedaServer;
import top.comunicazione.player.core.Titolo;

public final class HeroModernoKtExternalSyntheticLambda6 implements Function2 {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;
    public final int f$4;
    public final int f$5;
    public final Object f$2;

    /**
     * This constructor drops its changed argument, so Banda later receives flags derived from the
     * constant 1.
     */
    public HeroModernoKtExternalSyntheticLambda6(Etichette.Tipo tipo, String text, int primo, int secondo, EtichetteRegola.Colori colori, int changed) {
        this.$r8$classId = 1;
        this.f$0 = tipo;
        this.f$1 = text;
        this.f$4 = primo;
        this.f$5 = secondo;
        this.f$2 = colori;
    }

    public HeroModernoKtExternalSyntheticLambda6(Titolo titolo, SchedaServer server, Applicazione.InfoTitolo infoTitolo, int changed, int defaults) {
        this.$r8$classId = 0;
        this.f$0 = titolo;
        this.f$1 = server;
        this.f$2 = infoTitolo;
        this.f$4 = changed;
        this.f$5 = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.$r8$classId) {
            case 0: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Number) changed).intValue();
                // Example: a stored changed of 4 becomes 5 after the OR with 1. Meanwhile f$5 is
                // passed through untouched as the defaults mask.
                int iUpdateChangedFlags = Updater.updateChangedFlags(this.f$4 | 1);
                Applicazione.InfoTitolo infoTitolo = (Applicazione.InfoTitolo) this.f$2;
                HeroModernoKt.ImmagineHeroPersistente((Titolo) this.f$0, (SchedaServer) this.f$1, infoTitolo, composerImpl, iUpdateChangedFlags, this.f$5);
                break;
            }
            default: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Number) changed).intValue();
                int iUpdateChangedFlags = Updater.updateChangedFlags(1);
                UiKt.Banda((Etichette.Tipo) this.f$0, (String) this.f$1, this.f$4, this.f$5, (EtichetteRegola.Colori) this.f$2, composerImpl, iUpdateChangedFlags);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
