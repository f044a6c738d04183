/*
 * Holds the arguments of a TastierinoLibero call and replays that call whenever it is invoked with
 * a Composer.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class TastierinoLiberoContent(
    val activity: MainActivity,
    val titolo: String,
    val attivo: Boolean,
    val suggerimento: String,
    val suEsito: (String?) -> Unit,
    @JvmField val changed: Int,
    @JvmField val mask: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, flags: Int) {
        // Builds the flags from the stored changed value with bit 1 set, rather than from the
        // incoming flags.
        TastierinoLibero(this.activity, this.titolo, this.attivo, this.suggerimento, this.suEsito, composer, updateChangedFlags(this.changed or 1), this.mask)
    }
}
