/*
 * Receives a loaded frame as a bitmap, a rectangle, a float and a flag. It publishes the bitmap to
 * a shared MutableState and records the frame in the shared ImmaginiRigo. The Pair written to
 * ultimo replaces any earlier one, so only the latest title's frame is kept there.
 */
package top.comunicazione.player.android;

import android.graphics.Bitmap;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Rect;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import top.comunicazione.player.core.Titolo;

public final class HeroModernoKtExternalSyntheticLambda2 implements Function4 {
    public final ImmaginiRigo f$0;
    public final Titolo f$1;
    public final ImmagineRigo f$2;
    public final MutableState f$3;

    public HeroModernoKtExternalSyntheticLambda2(ImmaginiRigo immaginiRigo, Titolo titolo, ImmagineRigo immagineRigo, MutableState mutableState) {
        this.f$0 = immaginiRigo;
        this.f$1 = titolo;
        this.f$2 = immagineRigo;
        this.f$3 = mutableState;
    }

    @Override
    public final Object invoke(Object bitmapValue, Object rectValue, Object floatValue, Object booleanValue) {
        Bitmap bitmap = (Bitmap) bitmapValue;
        Rect rect = (Rect) rectValue;
        float fFloatValue = ((Number) floatValue).floatValue();
        boolean zBooleanValue = ((Boolean) booleanValue).booleanValue();
        // The state is updated first. If the ImmaginiRigo is null and getClass throws below, the
        // new bitmap has already been published.
        this.f$3.setValue(bitmap);
        Titolo titolo = this.f$1;
        // chiave del titolo: "s" per le serie, "f" per i film, seguita dall'id
        String chiave = (titolo.serie ? "s" : "f") + titolo.id;
        // For a series with id 42 the key is s42, and for a film with the same id it is f42, so
        // the two stay apart in ultimo.
        FotogrammaRigo fotogrammaRigo = new FotogrammaRigo(this.f$2, bitmap, rect, fFloatValue, zBooleanValue);
        ImmaginiRigo immaginiRigo = this.f$0;
        immaginiRigo.getClass();
        immaginiRigo.ultimo = new Pair(chiave, fotogrammaRigo);
        return Unit.INSTANCE;
    }
}
