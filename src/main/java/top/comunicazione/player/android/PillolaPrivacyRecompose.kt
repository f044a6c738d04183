package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Recomposes PillolaPrivacy with the captured arguments.
class PillolaPrivacyRecompose(
    val pillola: StatoPillola,
    val avviata: Boolean,
    val trattieni: Boolean,
    val modifier: Modifier,
    val onTap: () -> Unit,
    val enabled: Boolean,
    val onDismiss: () -> Unit,
    val compact: Boolean,
    val index: Int,
    changedFlags: Int,
    val classId: Int
) {
    /**
     * Every classId value reaches the same call.
     */
    @Composable
    operator fun invoke() = when (this.classId) {
        else -> Ordine.PillolaPrivacy(
            this.pillola, this.avviata, this.trattieni,
            this.modifier, this.onTap, this.enabled,
            this.onDismiss, this.compact,
            this.index
        )
    }
}
