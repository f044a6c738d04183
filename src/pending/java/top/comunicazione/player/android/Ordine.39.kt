@file:JvmName("Ordine")

package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.lelegiptv.leleg_iptv.R
import kotlin.Triple
import top.comunicazione.player.Tema
import top.comunicazione.player.core.CercaGuida

/** Una tessera di programma: anteprima (o logo del canale) + orario + titolo. */
@Composable
fun TesseraProgramma(app: Applicazione, scelta: CercaGuida.Scelta, fuoco: Boolean, onClick: () -> Unit) {
    val programma = scelta.programma
    val fuso = app.archivio.formatoOra()
    app.orologio
    // Epoch time in seconds, not milliseconds: 1_700_000_000_123 ms becomes 1_700_000_000 s.
    val adesso = System.currentTimeMillis() / 1000
    Column(
        modifier = Modifier
            .width(300.tv)
            .then(if (fuoco) Modifier.testTag("cerca-fuoco-titolo") else Modifier)
            .onFocusChanged { }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { onClick() },
    ) {
        // Zoom and ring come before clip, so the clip does not cut them off; the background comes
        // after clip, so it takes the rounded shape.
        Box(
            modifier = Modifier
                .width(300.tv).height(168.tv)
                .zoomFuoco(1.04f, fuoco)
                .anelloFuori(Tema.osd.fuoco, 10, fuoco)
                .clip(forma(10))
                .background(Color(0xFF1F2430)),
            contentAlignment = Alignment.TopStart,
        ) {
            val titolo = programma.titolo
            // La foto del programma se l'ha; altrimenti il logo del canale al centro.
            if (programma.img != null) {
                Immagine(programma.img, titolo, R.drawable.segnaposto_cerca)
            } else {
                // The logo box is half the tile size in each direction (300×168 to 150×84), so it
                // keeps the same proportions.
                Box(Modifier.align(Alignment.Center).size(150.tv, 84.tv), contentAlignment = Alignment.TopStart) {
                    val canale = programma.canale
                    Immagine(canale.icona, canale.nome, R.drawable.segnaposto_cerca, riempi = true)
                }
            }
        }
        // Label, badge background and label colour. The when has no else, so a new Stato value
        // must be handled here.
        val stato = when (programma.stato) {
            CercaModerno.Stato.LIVE -> Triple("In diretta", Color(0xFFE50914), Color.White)
            CercaModerno.Stato.VEDRAI -> Triple("Prossimamente", Color(0x99000000), Color(0xFFDDDDDD))
            CercaModerno.Stato.GIA_TRASMESSO -> Triple("Archivio", Color(0xCCFFFFFF), Color.Black)
        }
        Box(
            modifier = Modifier.padding(8.tv).clip(forma(6)).background(stato.second)
                .padding(horizontal = 8.tv, vertical = 2.tv),
        ) {
            T(stato.first, 15, stato.third, 700, bold = true)
        }
        T(
            CercaGuida.orario(programma, CercaModerno.nomeGiorno(programma, adesso), fuso),
            16,
            Color(0xFFB3B3B3),
            righe = 1,
            overflow = TextOverflow.Ellipsis,
            modello = Modifier.padding(top = 8.tv),
        )
        T(titolo, 20, if (fuoco) Colori.oro else Color.White, 700, righe = 1, overflow = TextOverflow.Ellipsis, modello = Modifier.padding(top = 2.tv))
    }
}
