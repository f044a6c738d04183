package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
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
) : Function2<ComposerImpl, Int, Unit> {
    /**
     * Every classId value reaches the same call, which gets its changed mask from
     * Updater.updateChangedFlags(1).
     */
    override fun invoke(composer: ComposerImpl, changed: Int) = when (this.classId) {
        else -> Ordine.PillolaPrivacy(
            this.pillola, this.avviata, this.trattieni,
            this.modifier, this.onTap, this.enabled,
            this.onDismiss, this.compact,
            this.index, composer, Updater.updateChangedFlags(1)
        )
    }
}
