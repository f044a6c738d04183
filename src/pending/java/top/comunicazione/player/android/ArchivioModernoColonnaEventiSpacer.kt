package top.comunicazione.player.android

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Trailing spacer item of the events column: capsule spacer on touch devices, plain spacer otherwise.
class `ArchivioModernoKt$ColonnaEventi$4$1$1$3`(
    val touch: Boolean,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    public override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // When the changed bits show no input changed and the composer permits skipping, the whole
        // item is skipped and its earlier output kept.
        if ((`$changed` and 0x11) == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            // Each branch opens a replace group with its own key, so flipping touch swaps the
            // spacer instead of reusing the other's slots.
            if (touch) {
                `$composer`.startReplaceGroup(-877282398)
                CapsulaTelefonoKt.SpazioCapsula_kHDZbjc(StileKt.getTv(60, `$composer`), `$composer`, 0, 0)
                `$composer`.endReplaceGroup()
            } else {
                `$composer`.startReplaceGroup(-877281556)
                OffsetKt.Spacer(
                    `$composer`,
                    SizeKt.height_3ABfNKs(Modifier, StileKt.getTv(60, `$composer`)),
                )
                `$composer`.endReplaceGroup()
            }
        }
    }
}
