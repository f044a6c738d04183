package top.comunicazione.player.android;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Replays a StrisciaScadenza call with its captured arguments.
 */
public final class StrisciaScadenzaKt$$ExternalSyntheticLambda0 implements Function2 {
    public final int classId;

    public final int flags;
    public final Applicazione applicazione;
    public final boolean visibile;
    public final Modifier modifier;

    public StrisciaScadenzaKt$$ExternalSyntheticLambda0(Applicazione applicazione, boolean visibile, Modifier modifier, int flags, int classId) {
        this.classId = classId;
        this.applicazione = applicazione;
        this.visibile = visibile;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object changed) {
        // Every classId value takes the same call.
        int scelta = classId;
        ComposerImpl composer = (ComposerImpl) o;
        ((Integer) changed).getClass();
        switch (scelta) {
            case 0: {
                // Only the low bit is ORed into the captured flags before they are rebuilt for the
                // replayed call.
                int updateChangedFlags = Updater.updateChangedFlags(flags | 1);
                boolean visibileLocale = visibile;
                Modifier modificatore = modifier;
                UiKt.StrisciaScadenza(applicazione, visibileLocale, modificatore, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                int updateChangedFlags = Updater.updateChangedFlags(flags | 1);
                boolean visibileLocale = visibile;
                Modifier modificatore = modifier;
                UiKt.StrisciaScadenza(applicazione, visibileLocale, modificatore, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
