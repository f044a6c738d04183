package top.comunicazione.player.android

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Trailing spacer item of the events column: capsule spacer on touch devices, plain spacer otherwise.
class ArchivioModernoColonnaEventiSpacer(
    val touch: Boolean,
) {
    @Composable
    operator fun invoke(
        `$this$item`: LazyItemScope,
    ) {
            // Each branch draws its own spacer, so flipping touch swaps the spacer.
            if (touch) {
                SpazioCapsula(60.tv)
            } else {
                Spacer(
                    Modifier.height(60.tv),
                )
            }
    }
}
