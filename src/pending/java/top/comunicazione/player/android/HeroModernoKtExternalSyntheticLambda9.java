/*
 * Holds all arguments of one HeroCarosello call: the tile list, the position, the SchedeModerno
 * value, the callback and the labels. This lets invoke repeat the call with whatever composer it
 * is given.
 */
package top.comunicazione.player.android;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import top.comunicazione.player.core.Vetrine;

public final class HeroModernoKtExternalSyntheticLambda9 implements Function2 {
    public final List f$0;
    public final int f$1;
    public final SchedeModerno f$2;
    public final Function1 f$3;
    public final Vetrine.Etichette f$4;
    public final int f$5;

    public HeroModernoKtExternalSyntheticLambda9(List list, int indice, SchedeModerno schedeModerno, Function1 function1, Vetrine.Etichette etichette, int changed) {
        this.f$0 = list;
        this.f$1 = indice;
        this.f$2 = schedeModerno;
        this.f$3 = function1;
        this.f$4 = etichette;
        this.f$5 = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        ((Number) changed).intValue();
        // The changed argument of invoke is ignored. The captured f$5 is ORed with 1, so a stored
        // 0 is sent as 1 and a stored 3 stays 3.
        int iUpdateChangedFlags = Updater.updateChangedFlags(this.f$5 | 1);
        HeroModernoKt.HeroCarosello(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, composerImpl, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
