/*
 * Draws one row of the recordings column: a gold day header when the pair carries a day, otherwise
 * a tappable recording line with start, stop, title and length in minutes. In touch mode the
 * heights come from rigaDp and the text goes through TestoRiga. With a remote the text has a fixed
 * size and the focused recording gets a highlight. A pair with both halves null draws nothing.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

import top.comunicazione.player.Tema
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.GruppoGiorno
import top.comunicazione.player.core.Registrazione

@Composable
internal fun ColonnaRegistrazioniItem(
    pair: Pair<GruppoGiorno?, Registrazione?>,
    touch: Boolean,
    stato: ArchivioStato,
    aFuoco: Registrazione?,
    fuocoSospeso: Boolean,
    fmt: String,
    suTap: (Registrazione) -> Unit,
    rigaDp: Dp
) {
    val giorno = pair.first
    val registrazione = pair.second
    // The day half wins, so a pair holding both a day and a recording shows only the header.
    if (giorno != null) {
        // intestazione del giorno
        val modifier = Modifier.fillMaxWidth()
            .padding(top = 10.tv, bottom = 6.tv)
        // Touch headers are 0.8 of a row, for example 48dp when rigaDp is 60dp.
        Box(
            if (touch) modifier.height(rigaDp * 0.8f) else modifier,
            contentAlignment = Alignment.CenterStart
        ) {
            if (touch) {
                TestoRiga(
                    Ordine.etichettaGiorno(giorno),
                    rigaDp * 0.8f,
                    Colori.oro,
                    Modifier,
                    600
                )
            } else {
                T(Ordine.etichettaGiorno(giorno), 26, Colori.oro, 600, maxLines = 1)
            }
        }
    } else if (registrazione != null) {
        // evidenziata solo con il fuoco da tastiera sulla colonna registrazioni
        val fuoco = !touch && stato.zona == ArchivioStato.Zona.REGISTRAZIONI &&
            aFuoco?.id == registrazione.id && !fuocoSospeso
        // Two spaces separate the time range from the title.
        val testo =
            Orologio.ora(registrazione.startTs, fmt) + " - " + Orologio.ora(registrazione.stopTs, fmt) + "  " + registrazione.titolo
        val clip = Modifier.fillMaxWidth()
            .padding(bottom = 4.tv)
            .clip(forma(8))
        // It is remembered so the press state survives recomposition; the null indication passed
        // below means no press ripple is drawn.
        val interactionSource = remember { MutableInteractionSource() }
        val modifier1 = clip
            .clickable(interactionSource, null, onClick = { suTap(registrazione) })
            .background(if (fuoco) Color(4_293_370_113L) else Color.Transparent, RectangleShape)
        val padding = Tema.osd.categoriaPadding
        // The horizontal padding is padding[1]. The vertical padding is padding[0], except in
        // touch mode, where the fixed height sets the row size.
        val modifier2 = (if (touch) modifier1.height(rigaDp) else modifier1)
            .padding(padding[1].tv, (if (touch) 0 else padding[0]).tv)
        Row(
            modifier2,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (touch) {
                TestoRiga(
                    testo,
                    rigaDp,
                    Color.White,
                    Modifier.weight(1f)
                )
            } else {
                T(
                    testo,
                    26,
                    if (fuoco) Color.White else Color(4_293_124_863L),
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The title takes the remaining width through its weight, so this label keeps its
            // place; for example, minuti 45 gives "45 min".
            T(
                ("{n} min").replace("{n}", registrazione.minuti.toString()),
                if (touch) 18 else 20,
                if (fuoco) Color.White else Colori.grigio,
                modifier = Modifier.padding(start = 12.tv),
                maxLines = 1
            )
        }
    }
}
