/*
 * Re-runs one of two label composables, EtichettaHero or EtichettaScheda, with the same captured
 * label type and text, choosing between them by $r8$classId.
 */
package top.comunicazione.player.android;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import top.comunicazione.player.core.Vetrine;

public final class HeroModernoKtExternalSyntheticLambda14 implements Function2 {
    public final int $r8$classId;
    public final Vetrine.Etichette.Tipo f$0;
    public final String f$1;

    /**
     * The changed argument is accepted but not kept. Only the label type, the text and the classId
     * are stored.
     */
    public HeroModernoKtExternalSyntheticLambda14(Vetrine.Etichette.Tipo tipo, String text, int changed, int classId) {
        this.$r8$classId = classId;
        this.f$0 = tipo;
        this.f$1 = text;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int classId = this.$r8$classId;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        ((Number) changed).intValue();
        // Only classId 0 selects EtichettaHero, and any other value selects EtichettaScheda. Both
        // calls get flags derived from the constant 1.
        switch (classId) {
            case 0: {
                int iUpdateChangedFlags = Updater.updateChangedFlags(1);
                HeroModernoKt.EtichettaHero(this.f$0, this.f$1, composerImpl, iUpdateChangedFlags);
                break;
            }
            default: {
                int iUpdateChangedFlags = Updater.updateChangedFlags(1);
                SchedaModernoKt.EtichettaScheda(this.f$0, this.f$1, composerImpl, iUpdateChangedFlags);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
