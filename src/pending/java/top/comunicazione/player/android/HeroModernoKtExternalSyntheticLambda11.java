/*
 * Wraps two different composable calls behind one Function2, so one object type can re-run either
 * of them with its captured arguments. The four Object fields are cast back to concrete types only
 * inside invoke, according to $r8$classId. If the classId does not match the values stored, the
 * result is a ClassCastException when invoke runs, not when the object is built.
 */
package top.comunicazione.player.android;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import java.util.List;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import top.comunicazione.player.core.SchedaServer;
import top.comunicazione.player.core.Titolo;

public final class HeroModernoKtExternalSyntheticLambda11 implements Function2 {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;
    public final Object f$3;

    public HeroModernoKtExternalSyntheticLambda11(Object first, Object second, Object third, Object fourth, int changed, int classId) {
        this.$r8$classId = classId;
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = third;
        this.f$3 = fourth;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Only classId 0 re-runs HeroModerno. Every other value, not just 1, falls to the default
        // branch and re-runs CaroselloPopolari.
        switch (this.$r8$classId) {
            case 0: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Number) changed).intValue();
                // The incoming changed value is unboxed and then discarded. The flags handed to
                // HeroModerno come from the constant 1 passed through Updater.updateChangedFlags.
                int iUpdateChangedFlags = Updater.updateChangedFlags(1);
                HeroModernoKt.HeroModerno((Titolo) this.f$0, (SchedaServer) this.f$1, (Applicazione.InfoTitolo) this.f$2, (Pair) this.f$3, composerImpl, iUpdateChangedFlags);
                break;
            }
            default: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Number) changed).intValue();
                // This branch follows the same pattern, but its flags come from the constant 385.
                int iUpdateChangedFlags = Updater.updateChangedFlags(385);
                CaroselloPopolariKt.CaroselloPopolari((List) this.f$0, (Function1) this.f$1, (ComposableLambdaImpl) this.f$2, (Function1) this.f$3, composerImpl, iUpdateChangedFlags);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
