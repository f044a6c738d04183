/*
 * Captures the arguments of a PannelloQr call, including the DeviceLinkPoller, and replays them
 * through invoke when that composable has to run again.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.DeviceLinkPoller

/** Ricompone `PannelloQr` con gli argomenti catturati. */
public class PaginaQrKtRiavvioPannelloQr(
    public val qr: DeviceLinkPoller,
    public val modifier: Modifier?,
    public val abilitato: Boolean,
    public val lato: Dp?,
    public val animato: Boolean,
    public val scala: Dp,
    public val soloMisura: Boolean,
    public val cambiati: Int,
    public val predefiniti: Int,
) {

    @Composable
    operator fun invoke() {
        // Passes the seven captured values in the order PannelloQr declares them.
        PannelloQr(qr, modifier, abilitato, lato, animato, scala, soloMisura)
    }
}
