/*
 * Holds the arguments of a TastierinoLibero call and replays that call whenever it is invoked with
 * a Composer.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

class TastierinoLiberoContent(
    val activity: MainActivity,
    val titolo: String,
    val attivo: Boolean,
    val suggerimento: String,
    val suEsito: (String) -> Unit,
    @JvmField val changed: Int,
    @JvmField val mask: Int,
) {
    @Composable
    operator fun invoke() {
        TastierinoLibero(this.activity, this.titolo, this.attivo, this.suEsito)
    }
}
