/*
 * Provides four callbacks, selected by $r8$classId, that all react to the same
 * SchedaSopraAnimazione. Each reads the current value of the animation's righe Animatable,
 * treating a missing animation or a missing righe as 0. Depending on the classId, it turns that
 * value into semantics, into layer alpha and offset, or into gradient overlays. At 0 the layer is
 * opaque and unshifted and gets a plain bottom fade. As the value grows, the layers fade and the
 * overlays switch to gradients whose colours are computed from the value.
 */
package top.comunicazione.player.android;

import androidx.collection.internal.Lock;
import androidx.compose.animation.core.Animatable;
import androidx.compose.ui.Modifier$_CC;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import top.comunicazione.player.core.LiveStatoExternalSyntheticLambda2;

public final class HeroModernoKtExternalSyntheticLambda4 implements Function1 {
    public final int $r8$classId;
    public final SchedaSopraAnimazione f$0;

    public HeroModernoKtExternalSyntheticLambda4(SchedaSopraAnimazione animazione, int classId) {
        this.$r8$classId = classId;
        this.f$0 = animazione;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        SchedaSopraAnimazione animazione = this.f$0;
        switch (this.$r8$classId) {
            case 0: {
                // Sets two semantics keys, each to an object built from a constant or from the
                // captured animation, so both can be read from the semantics tree.
                SemanticsConfiguration semanticsConfiguration = (SemanticsConfiguration) value;
                semanticsConfiguration.set(HeroModernoKt.ImmagineHeroCoperta, new LiveStatoExternalSyntheticLambda2(7));
                semanticsConfiguration.set(SchedaModernoKt.FrazioneZoom, new RigaSquadreKtExternalSyntheticLambda9(animazione, 1));
                return unit;
            }
            case 1: {
                ReusableGraphicsLayerScope reusableGraphicsLayerScope = (ReusableGraphicsLayerScope) value;
                Animatable animatableRighe = animazione != null ? animazione.righe : null;
                float fFloatValue = animatableRighe != null ? ((Number) animatableRighe.getValue()).floatValue() : 0.0f;
                // Example: with the value at 0.4 on a layer 800 pixels high, alpha becomes 0.6 and
                // the layer moves down by 800 × 0.25 × 0.4 = 80.
                reusableGraphicsLayerScope.setAlpha(1.0f - fFloatValue);
                reusableGraphicsLayerScope.setTranslationY(Size.getHeight_impl(reusableGraphicsLayerScope.size) * 0.25f * fFloatValue);
                return unit;
            }
            case 2: {
                DrawScope drawScope = (DrawScope) value;
                Float zero = 0.0f;
                Animatable animatableRighe = animazione != null ? animazione.righe : null;
                float fFloatValue = animatableRighe != null ? ((Number) animatableRighe.getValue()).floatValue() : 0.0f;
                // The comparison is exact, so the plain fade is drawn only when the value is
                // exactly 0, which includes the case of no animation. Any positive value, however
                // small, takes the two-gradient branch.
                if (fFloatValue == 0.0f) {
                    Pair[] pairArr = new Pair[2];
                    // The top part up to the 0.75736326 stop stays transparent, blending into
                    // Moderno.fondo at the bottom edge.
                    pairArr[0] = new Pair(Float.valueOf(0.75736326f), new Color(Color.Transparent));
                    pairArr[1] = new Pair(Float.valueOf(1.0f), new Color(Moderno.fondo));
                    Modifier$_CC.drawRect_AsUm42w$default(drawScope, Lock.verticalGradient_8A_3gB4$default_2(pairArr, 0.0f, 0.0f, 14), 0L, 0L, 0.0f, null, 126);
                } else {
                    // colore is called with floats scaled by the value. At a value of 1, the
                    // horizontal stops receive 0.9, 0.4 and 0, and the vertical stops receive 0,
                    // 0.53 and 0.95. At 0.5, the horizontal stops receive 0.45, 0.2 and 0, and the
                    // vertical stops receive 0, 0.265 and 0.975.
                    MainActivityKt$Radice$1$1$3$1 colore = MainActivityKt$Radice$1$1$3$1.INSTANCE$1;
                    Modifier$_CC.drawRect_AsUm42w$default(drawScope, Lock.horizontalGradient_8A_3gB4$default(new Pair[]{new Pair(zero, colore.invoke(0.9f * fFloatValue)), new Pair(Float.valueOf(0.45f), colore.invoke(0.4f * fFloatValue)), new Pair(Float.valueOf(1.0f), colore.invoke(zero))}, 0.0f, 14), 0L, 0L, 0.0f, null, 126);
                    Modifier$_CC.drawRect_AsUm42w$default(drawScope, Lock.verticalGradient_8A_3gB4$default_2(new Pair[]{new Pair(Float.valueOf(0.45f), colore.invoke(zero)), new Pair(Float.valueOf(0.75736326f), colore.invoke(0.53f * fFloatValue)), new Pair(Float.valueOf(1.0f), colore.invoke(1.0f - (fFloatValue * 0.05f)))}, 0.0f, 0.0f, 14), 0L, 0L, 0.0f, null, 126);
                }
                return unit;
            }
            default: {
                // Applies the same fade as classId 1 but without the vertical shift. Every classId
                // above 2 lands here.
                ReusableGraphicsLayerScope reusableGraphicsLayerScope = (ReusableGraphicsLayerScope) value;
                Animatable animatableRighe = animazione != null ? animazione.righe : null;
                reusableGraphicsLayerScope.setAlpha(1.0f - (animatableRighe != null ? ((Number) animatableRighe.getValue()).floatValue() : 0.0f));
                return unit;
            }
        }
    }
}
