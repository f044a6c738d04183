package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

/** La striscia che avvisa quando la lista in uso scade entro una settimana. */
@Composable
fun StrisciaScadenza(app: Applicazione, tocco: Boolean, modifier: Modifier = Modifier) {
    val exp = app.scadenzaDi(app.archivio.selezionata()?.playlistName)?.exp ?: return
    val giorni = ((exp - System.currentTimeMillis() / 1000) / 86_400L).toInt()
    if (giorni > 7) return
    val testo = when {
        giorni <= 0 -> "La tua lista scade oggi"
        giorni == 1 -> "La tua lista scade domani"
        else -> "La tua lista scade tra $giorni giorni"
    }
    val dimensione = if (tocco) 16 else 22
    Row(
        modifier.padding(horizontal = (if (tocco) 24 else 60).tv).clip(forma(8)).background(Color(0x33FFB300))
            .padding(horizontal = 16.tv, vertical = 6.tv).testTag("striscia-scadenza"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icona("\uf071", dimensione, StrisciaScadenza.AMBRA)
        T(testo, dimensione, StrisciaScadenza.BIANCO_NOTA, 600, Modifier.padding(start = 10.tv), 1)
    }
}
