/*
 * Renders the QR column of the phone-link screen as a centred column with the QR panel and, below
 * it, a status line. The poller, status text and received flag are MutableState holders read
 * during composition, so changing any of them redraws the column.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.DeviceLinkPoller as Qr

internal class ColonnaQrTelefonoContent(
    private val touch: Boolean,
    private val app: Applicazione,
    private val qr: MutableState<Qr?>,
    private val stato: MutableState<String>,
    private val ricevuta: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(mod: Modifier, fermo: Boolean) {
        Column(mod, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // When fermo is false, the panel gets weight 1 without fill so it can shrink and leave
            // room for the status. The touch size grows by 15% in modern style, so 48dp becomes
            // 55.2dp.
            PannelloQr(
                qr.value,
                if (fermo) Modifier else Modifier.weight(1f, fill = false),
                true, if (fermo) 0.dp else 520.tv,
                true, if (touch) 48.dp * (if (app.stileModerno.acceso) 1.15f else 1f) else 0.dp,
                fermo
            )
            val s = stato.value
            // The waiting text is never shown. Any other status appears in blue once ricevuta is
            // true, and in grey otherwise.
            if (s != "In attesa…") {
                TQr(
                    fermo, s, 22, if (ricevuta.value) Color(0xFF45C7F1) else Color(0xFFBABABA),
                    modifier = Modifier.fillMaxWidth().padding(top = 12.tv).etichettaQr("codice-stato", fermo),
                    maxLines = 2, textAlign = TextAlign.Center
                )
            }
        }
    }
}
