package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.lelegiptv.leleg_iptv.R
import kotlin.math.floor
import top.comunicazione.player.Tema
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.RigheHome

@Composable
fun RigaCerca(
    app: Applicazione,
    riga: RigheHome.Riga,
    indice: Int,
    cerca: CercaStato,
    compatta: Boolean,
    misure: List<*>,
    onScelta: (Any) -> Unit
) {
    // A row is in focus only outside compact mode, with search in the row zone, and only when the
    // focused row is this one.
    val inRegia = !compatta && cerca.zona == CercaStato.Zona.RIGHE && cerca.riga == indice
    val pillola = cerca.colonna(indice)
    val inGuida = riga.tipo == RigheHome.Tipo.IN_TV
    val lista = riga.titoli.orEmpty()
    val algoritmica = riga.id == "cerca-canali" || riga.id == "cerca-piu-live"
    val jolly = riga.id == "cerca-pillole"
    val guida = riga.programmi
    // The item count comes from the programmes on guide rows and from the titles otherwise. The
    // scroll clamp depends on it.
    val elementi = if (inGuida) guida.size else lista.size
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 14.tv).testTag("cerca-riga-${riga.id}")
    ) {
        if (riga.titolo.isNotEmpty()) T(
            riga.titolo,
            if (compatta) 24 else 28,
            if (inRegia) Colori.oro else Color.White,
            700,
            Modifier.padding(bottom = 8.tv),
            1
        )
        val capoId = when {
            // Guide rows have no title ids, so the first programme's start time is used as the key
            // instead.
            inGuida -> guida.firstOrNull()?.programma?.inizio?.toString()
            else -> lista.firstOrNull()?.id
        }
        // The list state is keyed by row id plus the first item's id, so a row whose contents
        // change gets a fresh scroll position. Compact rows always start at item 0.
        val listaStato = ricordaLista(
            "${riga.id}|$capoId",
            if (compatta) 0 else pillola
        )
        if (!compatta) {
            LaunchedEffect(pillola, inRegia) {
                // Only the row that holds focus in search scrolls. Other rows keep their own
                // position when pillola changes.
                if (!inRegia) return@LaunchedEffect
                // The upper bound is floored at 0 so that coerceIn never gets a max below its min
                // on an empty row. For example, 3 items and pillola 7 gives item 2, and 0 items
                // gives item 0.
                listaStato.animateScrollToItem(pillola.coerceIn(0, (elementi - 1).coerceAtLeast(0)))
            }
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listaStato,
            contentPadding = PaddingValues(horizontal = 8.tv, vertical = 10.tv),
            horizontalArrangement = Arrangement.spacedBy(18.tv),
            verticalAlignment = Alignment.Top
        ) {
            paginaCerca(
                inGuida = inGuida,
                riga = riga,
                lista = lista,
                app = app,
                inRegia = inRegia,
                pillola = pillola,
                onScelta = onScelta,
                jolly = jolly,
                misure = misure,
                algoritmica = algoritmica,
                compatta = compatta
            )
        }
    }
}

@Composable
fun RigaEpisodio(
    e: Episodio,
    locandina: String,
    regia: Boolean,
    corrente: Boolean,
    modifier: Modifier
) {
    val bring = ricordaRequester()
    // The card scrolls into view each time it gains the regia state.
    LaunchedEffect(regia) {
        if (regia) bring.bringIntoView()
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(120.tv)
            .bringIntoViewRequester(bring)
            .anelloFuori(Tema.osd.pulsanteFuoco, 10, regia)
            .clip(forma(10))
            .background(Color(0x6E000000))
            .border(3f.tv, Color(0x40FFFFFF), forma(10))
            .padding(8.tv),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(16f / 9f)
                .clip(forma(6))
                .background(Color(0xFF283C46))
        ) {
            // The series poster is used when the episode has no image of its own.
            Immagine(
                e.immagine ?: locandina,
                e.titolo,
                R.drawable.noimagefound
            )
            Icona(
                "\uf04b",
                24,
                Color.White,
                Modifier.align(Alignment.Center)
            )
        }
        Column(modifier = Modifier.weight(1f).padding(start = 20.tv)) {
            T(
                "S${e.stagione}:E${e.numero}  ${e.titolo}",
                28,
                peso = 600,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A missing or non-numeric rating counts as 0. For example, "7.8" floors to 7 and is
            // capped at 5 stars.
            val voto = e.voto?.toDoubleOrNull() ?: 0.0
            // Number of filled stars, from 0 to 5
            val piene = minOf(floor(voto).toInt(), 5).coerceAtLeast(0)
            Row(
                modifier = Modifier.padding(top = 8.tv),
                verticalAlignment = Alignment.CenterVertically
            ) {
                for (i in 0 until 5) {
                    Icona(
                        "\uf005",
                        20,
                        if (i < piene) Colori.oro else Color(0xFF777777),
                        Modifier.padding(end = 4.tv)
                    )
                }
                // A null, zero or negative duration shows no label.
                e.durataSec?.takeIf { it > 0 }?.let {
                    T(
                        "{n} min".replace("{n}", (it / 60).toString()),
                        22,
                        Colori.grigio,
                        modifier = Modifier.padding(start = 20.tv)
                    )
                }
                if (corrente) Box(
                    modifier = Modifier
                        .padding(start = 16.tv)
                        .size(12.tv)
                        .clip(CircleShape)
                        .background(Colori.oro)
                )
            }
        }
    }
}
