package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/**
 * Riga della home: il titolo e, sotto, le locandine scorrevoli dei contenuti.
 */
@Composable
fun RigaInTv(
    app: Applicazione,
    riga: RigheHome.Riga,
    indice: Int,
    stato: HomeStato,
    tv: Boolean,
    suTap: (HomeElemento) -> Unit,
) {
    val altezzaCard = if (tv) 300 else 340
    // Image height is 9/16 of the card width, truncated: 300 gives 168 and 340 gives 191.
    val altezzaImmagine = (altezzaCard * 0.5625f).toInt()
    val spaziatura = if (tv) 112 else 100
    // Never true on TV, so the row title highlight and auto-scroll only happen off TV.
    val selezionata = !tv && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice
    val formatoOra = app.archivio.formatoOra()
    // Istante attuale in secondi epoca, letto una volta per riga.
    val adessoEpoca = System.currentTimeMillis() / 1000
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.tv)
            .testTag("home-riga-${riga.id}"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Titolo della riga, evidenziato quando la riga e' selezionata.
        T(
            riga.titolo, if (tv) 30 else 32,
            if (selezionata) Color.White else Color(0xFFE5E5E5), 700,
            Modifier.padding(start = (if (tv) 24 else 60).tv, bottom = 10.tv), 1,
        )
        // On TV the list always starts at column 0; elsewhere it starts at the row's remembered
        // column.
        val lista = ricordaLista(riga.id, colonna = if (tv) 0 else stato.colonna(indice))
        // Fuori dalla TV la riga scorre per seguire la colonna selezionata.
        if (!tv) {
            LaunchedEffect(stato.colonna(indice), selezionata) {
                // The effect restarts on every column or selection change, but only the selected
                // row scrolls.
                if (!selezionata) return@LaunchedEffect
                val prima = lista.primoItemVisibile()
                val ultima = lista.ultimoItemVisibile()
                val attuale = stato.colonna(indice)
                val nuovaPrima = when {
                    attuale < prima -> attuale
                    // When the selected column passes the last visible item, shift so it lands
                    // just inside the window, keeping the window width. Example: prima 2, ultima
                    // 6, attuale 6 gives 6 - 4 + 1 = 3.
                    attuale > ultima - 1 -> attuale - (ultima - prima) + 1
                    else -> prima
                }.coerceIn(0, (riga.contenuti.size - 1).coerceAtLeast(0))
                // Scrolls only when the first item actually changes, so moving within the visible
                // window leaves the row still.
                if (nuovaPrima != prima) lista.scrollToItem(nuovaPrima, 0)
            }
        }
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height((altezzaImmagine + spaziatura + 16).tv),
            state = lista,
            contentPadding = PaddingValues(horizontal = (if (tv) 24 else 60).tv),
            horizontalArrangement = Arrangement.spacedBy(14.tv),
            verticalAlignment = Alignment.Top,
        ) {
            // The index is part of the key so the same content id twice in a row still gives
            // unique keys, which LazyRow requires.
            itemsIndexed(riga.contenuti, key = { i, c -> "${riga.id}-${c.id}-$i" }) { i, contenuto ->
                val foco = stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice && stato.col.intValue == i
                Card(
                    scala = 1f, // niente zoom sul foco
                    onClick = { suTap(HomeElemento.Contenuto(contenuto)) },
                    onFocus = {
                        stato.zona = HomeStato.Zona.RIGHE
                        stato.riga = indice
                        stato.col.intValue = i
                    },
                ) {
                    Column(modifier = Modifier.width(altezzaCard.tv)) {
                        // Segnaposto dell'immagine: l'iniziale del nome.
                        Box(
                            modifier = Modifier
                                .width(altezzaCard.tv)
                                .height(altezzaImmagine.tv)
                                .clip(RoundedCornerShape(9.dp))
                                .background(Superficie),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            // Card width is below 340 only on TV, which gets the smaller initial.
                            T(
                                contenuto.nome.take(1).uppercase(),
                                if (altezzaCard < 340) 34 else 40,
                                if (foco) Amber else Bianco2,
                                700,
                                Modifier,
                                1,
                            )
                        }
                        // Titolo sotto l'immagine
                        T(
                            contenuto.nome, 18,
                            if (foco) Color.White else Grigio,
                            if (foco) 700 else 400,
                            Modifier.padding(top = 8.dp)
                                .width(altezzaCard.tv),
                            2,
                        )
                        // Sul fuoco: l'orario del contenuto.
                        if (foco) {
                            // Every card in the row uses the same adessoEpoca, so their times
                            // agree within one composition.
                            T(
                                "▶ " + contenuto.battutaRitardo(adessoEpoca, formatoOra),
                                15, Amber, 700,
                                Modifier.padding(top = 3.dp).width(altezzaCard.tv),
                                1,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Riga di pillole scorrevoli, una per titolo della riga.
 */
@Composable
fun RigaPillole(
    riga: RigheHome.Riga,
    indice: Int,
    pillole: List<String>,
    stato: HomeStato,
    tv: Boolean,
    suTap: (Int, String) -> Unit,
) {
    // A row with no titles shows no pills.
    val titoli = riga.titoli ?: emptyList()
    val selezionata = !tv && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice
    val altezzaPillola = if (tv) 64 else 60
    val colonna = if (tv) 0 else stato.colonna(indice)
    val lista = ricordaLista(riga.id, colonna = colonna)
    // Same scroll rule as the content rows, bounded by the number of titles.
    if (!tv) {
        LaunchedEffect(stato.colonna(indice), selezionata) {
            if (!selezionata) return@LaunchedEffect
            val prima = lista.primoItemVisibile()
            val ultima = lista.ultimoItemVisibile()
            val attuale = stato.colonna(indice)
            val nuovaPrima = when {
                attuale < prima -> attuale
                attuale > ultima - 1 -> attuale - (ultima - prima) + 1
                else -> prima
            }.coerceIn(0, (titoli.size - 1).coerceAtLeast(0))
            if (nuovaPrima != prima) lista.scrollToItem(nuovaPrima, 0)
        }
    }
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.tv)
            .height((altezzaPillola + 16).tv)
            .testTag("home-riga-${riga.id}"),
        state = lista,
        contentPadding = PaddingValues(horizontal = (if (tv) 24 else 60).tv),
        horizontalArrangement = Arrangement.spacedBy(12.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keyed by index plus title, so repeated titles stay distinct.
        itemsIndexed(titoli, key = { i, t -> "$i-$t" }) { i, titolo ->
            val foco = stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice && stato.col.intValue == i
            Card(
                scala = 1f, // pillole: superfici fisse, niente zoom sul foco
                onClick = { suTap(i, pillole.getOrElse(i) { titolo }) },
                onFocus = {
                    stato.zona = HomeStato.Zona.RIGHE
                    stato.riga = indice
                    stato.col.intValue = i
                },
            ) {
                Box(
                    modifier = Modifier
                        .height(altezzaPillola.tv)
                        .clip(RoundedCornerShape(altezzaPillola.tv))
                        .background(if (foco) Amber else Superficie)
                        .padding(horizontal = 22.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    T(titolo, if (tv) 22 else 20, if (foco) Sfondo else Bianco2, if (foco) 700 else 400, Modifier, 1)
                }
            }
        }
    }
}
