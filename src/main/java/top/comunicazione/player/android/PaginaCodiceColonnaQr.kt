/*
 * Shows the QR panel with its address and, under it, the current status text, in a column centred
 * horizontally. The status text's colour changes with the received flag.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.DeviceLinkPoller as Qr

class PaginaCodiceColonnaQr(private val qrState: MutableState<Qr?>, private val statoState: MutableState<String>, private val ricevutaState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(mod: Modifier, qrSize: Dp) {
        Column(mod, horizontalAlignment = Alignment.CenterHorizontally) {
            PannelloQr(qrState.value, conIndirizzo = true, lato = qrSize)
            // The waiting message is not shown under the code.
            if (statoState.value != "In attesa…") {
                // Light blue when ricevutaState is true, grey otherwise.
                val colore = if (ricevutaState.value) Color(0xFF45C7F1) else Color(0xFFBABABA)
                // Setting the width to qrSize keeps the text no wider than the code, wrapped to at
                // most two centred lines.
                T(statoState.value, 22, colore, modifier = Modifier.width(qrSize).padding(top = 12.tv).testTag("codice-stato"), maxLines = 2, textAlign = TextAlign.Center)
            }
        }
    }
}
