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
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioServer.Canale
import top.comunicazione.player.core.ArchivioServer.Giorno
import top.comunicazione.player.core.Correlati.Correlato

// ── Lista ──────────────────────────────────────────────────────────────────────

@Composable
private fun ListaCorrelati(correlati: List<Correlato>, suTap: (Correlato) -> Unit) {
    LazyRow(modifier = Modifier.fillMaxWidth()) {
        itemsIndexed(correlati) { _, c ->
            CorrelatoCard(c) { suTap(c) }
        }
    }
}

/** Un titolo correlato: l'immagine 16:9 e il nome. */
@Composable
fun CorrelatoCard(c: Correlato, suTap: () -> Unit) {
            Column(
                Modifier.fillMaxWidth()
                    .testTag("scheda-correlato")
                    .semantics { contentDescription = c.titolo.nome }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { suTap() },
            ) {
                BoxWithConstraints(Modifier.fillMaxWidth()) { PaginaVodSchedaTitoloLambda(4, c).invoke(this) }
                T(
                    c.titolo.nome, 20,
                    weight = 700,
                    modifier = Modifier.padding(top = 6.tv).testTag("scheda-correlato-nome"),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
}
