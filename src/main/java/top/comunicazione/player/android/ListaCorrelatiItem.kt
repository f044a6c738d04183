/*
 * Draws the horizontal rows of the archive and related-titles screens: related-title cards,
 * channels and days. Each row is a LazyRow whose items report a tap back to their caller. The
 * channel and day rows read the open channel and open day from a shared ArchivioModernoStato to
 * choose each item's colours and weight. On tap they call that state's apriCanale or apriGiorno,
 * so the highlight follows whatever the state reports when the row is next composed.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.collectionItemInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioServer.Canale
import top.comunicazione.player.core.ArchivioServer.Giorno
import top.comunicazione.player.core.Correlati.Correlato

// ── Lista ──────────────────────────────────────────────────────────────────────

@Composable
private fun ListaCorrelati(correlati: List<Correlato>, suTap: (Correlato) -> Unit) {
    // Each card forwards its own Correlato to suTap, so the caller learns which title was tapped
    // without tracking indexes.
    LazyRow(modifier = Modifier.fillMaxWidth()) {
        itemsIndexed(correlati) { _, c ->
            CorrelatoCard(c) { suTap(c) }
        }
    }
}

/** Un titolo correlato: l'immagine 16:9 e il nome. */
@Composable
fun CorrelatoCard(c: Correlato, suTap: () -> Unit) {
            // A null indication disables the visual press feedback; the tap still runs suTap.
            Column(
                Modifier.fillMaxWidth()
                    .testTag("scheda-correlato")
                    .semantics { contentDescription = c.titolo.nome }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { suTap() },
            ) {
                // The lambda is invoked on the BoxWithConstraints scope, so the image code can
                // read the width this card gets from fillMaxWidth.
                BoxWithConstraints(Modifier.fillMaxWidth()) { PaginaVodSchedaTitoloLambda(4, c).invoke(this) }
                // The name is clamped to one line with an ellipsis so long titles keep every card
                // the same height under the image.
                T(
                    c.titolo.nome, 20,
                    weight = 700,
                    modifier = Modifier.padding(top = getTv(6)).testTag("scheda-correlato-nome"),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
}

@Composable
private fun ListaCanali(canali: List<Canale>, stato: ArchivioModernoStato) {
    LazyRow {
        itemsIndexed(canali) { i, canale ->
            val aperto = canale.id == stato.canaleAperto?.id
            Column(
                Modifier.width(getTv(150))
                    .testTag("archivio-canale")
                    .semantics { collectionItemInfo = CollectionItemInfo(0, 1, i, 1) }
                    .clip(forma(10))
                    .background(if (aperto) Color(0x40FFFFFF) else Color(0xFF1F2430))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { stato.apriCanale(canale) }
                    .padding(getTv(8)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(Modifier.size(getTv(110), getTv(62))) {
                    Immagine(canale.icona, canale.nome, R.drawable.segnaposto_cerca, true)
                }
                // The open channel gets weight 700 instead of 600, in addition to its lighter
                // background.
                T(
                    canale.nome, 16, Color.White, if (aperto) 700 else 600,
                    Modifier.padding(top = getTv(6)),
                    1, TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun ListaGiorni(giorni: List<Giorno>, stato: ArchivioModernoStato) {
    LazyRow {
        itemsIndexed(giorni) { i, giorno ->
            val aperto = giorno == stato.giornoAperto
            Box(
                Modifier.height(getTv(48))
                    .testTag("archivio-giorno")
                    .semantics { collectionItemInfo = CollectionItemInfo(0, 1, i, 1) }
                    .clip(forma(24))
                    .background(if (aperto) Color.White else Color(0xFF2B2B2B))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { stato.apriGiorno(giorno) }
                    .padding(horizontal = getTv(18)),
                contentAlignment = Alignment.Center,
            ) {
                // The open day inverts its colours: a white pill with black text, against white
                // text on dark grey for the others.
                T(
                    ArchivioModerno.nomeGiorno(giorno), 16,
                    if (aperto) Color.Black else Color.White, 700,
                    maxLines = 1,
                    center = true,
                )
            }
        }
    }
}

// Le misure grezze riportate in Dp sulla scala dello schermo.
@Composable
private fun getTv(valore: Int): Dp = valore.tv
