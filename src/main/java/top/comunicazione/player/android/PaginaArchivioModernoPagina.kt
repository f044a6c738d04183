/*
 * Draws the TV archive page in a box that fills with the modern background colour. Paddings depend
 * on whether the device is touch: touch uses fixed 16.tv gaps, while other devices derive them
 * from the box size. A header row always shows. Below it, the page shows one of three status
 * messages (loading, error, no categories), or else the category pills followed by phone strips on
 * touch or columns elsewhere.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import top.comunicazione.player.core.ArchivioModernoStato

@Composable
internal fun PaginaArchivioModernoPagina(
    touch: Boolean,
    stato: ArchivioModernoStato,
    app: Applicazione,
    caricando: MutableState<Boolean>,
    errore: MutableState<Boolean>,
    modifier: Modifier
) {
    BoxWithConstraints(
        modifier = modifier
            .background(Moderno.fondo)
            .testTag("archivio-moderno")
    ) {
        // Off touch, each side gap is 5% of the measured box, so a box 1000 wide gets a horizontal
        // gap of 50.
        val orizzontale = if (touch) 16.tv else maxWidth * 0.05f
        val verticale = if (touch) 16.tv else maxHeight * 0.05f
        // Off touch the side margin never drops below 77.tv, even when 5% of the width is smaller.
        val margine = if (touch) orizzontale else maxOf(orizzontale, 77.tv)
        // Touch rows get no extra start padding because the column padding already holds the
        // margin, which keeps the indent from being applied twice.
        val left = if (touch) 0.tv else margine
        // Off touch the column starts at the edge; its rows carry the left margin themselves
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = if (!touch) 0.tv else margine, top = verticale, end = orizzontale, bottom = if (touch) 0.tv else verticale)
        ) {
            Row(Modifier.padding(start = left), verticalAlignment = Alignment.CenterVertically) {
                Icona("\uf1da", 30, Color.White)
                T(
                    "Archivio TV",
                    size = if (touch) 30 else 36,
                    fontWeight = 700,
                    modifier = Modifier.padding(start = 14.tv)
                )
            }
            // Loading is checked before error, so if both flags are set only the loading text
            // shows; each early return skips everything below it in the column.
            if (caricando.value) {
                T("Carico la guida…", color = Color(0xFF8C8C8C), size = 24, modifier = Modifier.padding(start = left, top = 40.tv))
                return@Column
            }
            if (errore.value) {
                T("La ricerca non è disponibile adesso: riprova fra poco", color = Color(0xFF8C8C8C), size = 24, modifier = Modifier.padding(start = left, top = 40.tv).testTag("archivio-errore"))
                return@Column
            }
            val categorie = stato.categorie
            // With no categories there is nothing to select, so the pills and the lists are never
            // composed.
            if (categorie.isEmpty()) {
                T("Nessun canale con archivio", color = Color(0xFF8C8C8C), size = 24, modifier = Modifier.padding(start = left, top = 40.tv).testTag("archivio-vuoto"))
                return@Column
            }
            PilloleCategorie(stato, touch, left)
            // Only the non-touch columns are wrapped in a box carrying the left margin, matching
            // the header and the other rows.
            if (touch) Ordine.StrisceTelefono(app, stato) else Box(Modifier.padding(start = left)) { Ordine.Colonne(app, stato) }
        }
    }
}
