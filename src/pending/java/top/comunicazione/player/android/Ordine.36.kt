package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.Tema
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine.Etichette.Tipo

@Composable
fun SchedaTitolo(
    t: Titolo,
    evidenziato: Boolean,
    modifier: Modifier,
    verticale: Boolean,
    numero: Int? = null,
    etichetta: Pair<Tipo, String>? = null
) {
    // Vertical cards keep a 0.625 width-to-height ratio (200 wide gives 320 high); horizontal
    // cards use a fixed 400.tv height whatever their width.
    val base = modifier
        .fillMaxWidth()
        .let { if (verticale) it.aspectRatio(0.625f) else it.height(400.tv) }
    // Only the highlighted card scales by 1.16 and moves to z-index 1, so it draws over its
    // neighbours; its polite live region makes screen readers announce the newly focused title.
    val fuoco = zoomFuoco(1.16f, base, evidenziato)
        .zIndexDelFuoco(if (evidenziato) 1f else 0f)
        .let { if (evidenziato) it.semantics { liveRegion = LiveRegionMode.Polite } else it }
    // The ring is applied before the clip, so the rounded clip does not cut it; the clip comes
    // before the background so the black fill follows the rounded shape.
    Box(
        modifier = fuoco
            .semantics { contentDescription = t.nome.orEmpty() }
            .anelloFuori(Tema.osd.fuoco, 10, evidenziato)
            .clip(forma(10))
            .background(Color.Black)
    ) {
        Immagine(t.locandina, t.nome, R.drawable.noimagefound)
        // Etichetta 4K quando il nome indica una qualità UHD
        val qualita = if (Regex("\\b(4K|UHD|2160p)\\b", RegexOption.IGNORE_CASE)
                .containsMatchIn(t.nome.orEmpty())
        ) "4K" else ""
        // The regex uses word boundaries, so "Film 4K" matches but "X4KB" does not; with no match,
        // or a null name, no badge is drawn.
        if (qualita.isNotEmpty()) {
            Etichetta4K(Modifier.align(Alignment.TopEnd).padding(8.tv))
        }
        if (numero != null) {
            // Rank sizes come from the card's shorter side: with quota 200, the font is 144sp and
            // the shadow blur is 2.
            BoxWithConstraints(modifier = Modifier.matchParentSize()) {
                val quota = min(maxWidth, maxHeight)
                val testo = numero.toString()
                Text(
                    text = testo,
                    color = Color.White,
                    style = TextStyle(
                        shadow = Shadow(Color.Black, Offset(2f, 4f), quota.value / 100f)
                    ),
                    fontSize = (quota.value * 0.72f).sp,
                    fontWeight = FontWeight.Black,
                    fontStyle = FontStyle.Italic,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Visible,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .offset(
                            x = -quota * (if (testo.length >= 2) 0.18f else 0.10f),
                            y = quota * 0.12f
                        )
                        .width(quota * 1.25f)
                )
            }
        }
        // The gradient covers the bottom 60% only while highlighted, giving the title below a dark
        // backdrop.
        if (evidenziato) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.6f)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
                    )
            )
        }
        // Z-index 2 keeps the label and title above the rank number and the gradient.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .zIndex(2f)
        ) {
            if (etichetta != null) {
                EtichettaLocandina(etichetta.first, etichetta.second, Modifier)
            }
            if (evidenziato) {
                T(
                    t.nome,
                    32,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.tv, vertical = 12.tv),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

@Composable
fun BoxScope.SottoLaPrivacy(contenuto: @Composable ColumnScope.() -> Unit) {
    Column(
        horizontalAlignment = Alignment.End,
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(top = 30.tv, end = 40.tv)
    ) {
        // Riga invisibile (alpha 0) e senza semantica per l'accessibilità
        Row(
            modifier = Modifier
                .alpha(0f)
                .clearAndSetSemantics {}
                .padding(vertical = Tema.osd.pulsantePadding[0].tv),
            verticalAlignment = Alignment.CenterVertically
        ) {
            T(
                "Privacy OFF",
                26,
                fontWeight = 600,
                modifier = Modifier.padding(end = 12.tv)
            )
            Icona("\uf070", 26)
        }
        Spacer(Modifier.height(20.tv))
        contenuto()
    }
}

/** Striscia dei canali, striscia dei giorni e colonna degli eventi. */
@Composable
fun StrisceTelefono(applicazione: Applicazione, stato: ArchivioModernoStato) {
    Column(Modifier.fillMaxSize()) {
        val canali = stato.canali
        val chiaviCanali = chiaviDi(canali) { it.id }
        val idxCanale = ricordaLista(canali, 0, 0)
        LazyRow(
            Modifier
                .fillMaxWidth()
                .padding(top = 16.tv)
                .testTag("archivio-canale-colonna"),
            idxCanale,
            horizontalArrangement = Arrangement.spacedBy(12.tv)
        ) {
            // Keys are looked up by position, so chiaviCanali must match canali in size and order.
            itemsIndexed(canali, key = { indice, _ -> chiaviCanali[indice] }) { _, canale ->
                val selezionato = canale.id == stato.canaleId
                CapsulaLinea(
                    etichetta = canale.nome,
                    evidenziato = selezionato
                )
            }
        }
        val giorni = stato.giorni
        // With no days, the day strip is left out, but the event column still renders.
        if (giorni.isNotEmpty()) {
            val idxGiorno = ricordaLista(giorni, stato.indiceGiorno, 0)
            val chiaviGiorni = chiaviDi(giorni) { it.data }
            LazyRow(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 14.tv)
                    .testTag("archivio-giorno-colonna"),
                idxGiorno,
                horizontalArrangement = Arrangement.spacedBy(10.tv)
            ) {
                itemsIndexed(giorni, key = { indice, _ -> chiaviGiorni[indice] }) { _, giorno ->
                    val corrente = eOggi(giorno)
                    // Today is labelled "OGGI"; selection compares dates with giornoSelezionato,
                    // not the index.
                    CapsulaLinea(
                        etichetta = if (corrente) "OGGI" else giorno.breve,
                        evidenziato = giorno.data == stato.giornoSelezionato
                    )
                }
            }
        }
        // Weight 1 gives the event column all height left below the strips.
        ColonnaEventi(
            applicazione,
            stato,
            true,
            Modifier
                .weight(1f)
                .padding(top = 14.tv)
        )
    }
}
