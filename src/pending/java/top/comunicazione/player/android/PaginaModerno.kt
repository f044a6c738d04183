package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.HomeStato.Zona
import top.comunicazione.player.core.RigheHome.Riga

val FirmaStatoHome = SemanticsPropertyKey<String>("FirmaStatoHome")

/**
 * Etichetta "4K".
 */
@Composable
fun Badge4K(modifier: Modifier) {
    Box(
        modifier = modifier
            .testTag("badge-4k")
            .clip(forma(4))
            .background(Color(0xD93A3A3A))
            .padding(horizontal = 6.tv, vertical = 1.tv),
        contentAlignment = Alignment.TopStart,
    ) {
        Testo(
            "4K",
            size = 14, color = Color.White, weight = 800, loMax = 1,
        )
    }
}

@Composable
fun CercaTv(
    applicazione: Applicazione,
    stato: HomeStato,
    testo: String,
    attivo: Boolean,
    righe: ArrayList<Riga>,
    messaggioNessuno: String?,
    onApri: (Any) -> Unit,
    onRiproduci: (Any, Any) -> Unit,
    suggerimenti: List<String>,
    onTastiera: (Any, Any) -> Unit,
    onSuggerimento: (String) -> Unit,
    altre: List<Any?>,
    voci: List<Any?>,
) {
    val t = stato.tastiera
    Row(
        modifier = Modifier.fillMaxSize().padding(start = 40.tv, top = 0.12f.vh),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // ── Colonna sinistra: barra di ricerca + tastiera ───────
        Column(
            modifier = Modifier.width(560.tv),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val base = Modifier
                .width(520.tv)
                .height(96.tv)
                .testTag("home-casella")
                .padding(bottom = 12.tv)
            Row(base, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icona("\uF002", size = 42, color = Color(0xFFB3B3B3))
                // The placeholder appears only for a truly empty query. Any typed character,
                // including a space, switches to the large text style.
                if (testo.isEmpty()) {
                    Testo("Cerca film, serie, canali", size = 36, color = Color(0xFF8C8C8C),
                        modifier = Modifier.padding(start = 18.tv).testTag("home-segnaposto"), loMax = 1,
                        overflow = TextOverflow.Ellipsis)
                } else {
                    Testo(testo, size = 56, weight = 700, color = Color.White,
                        modifier = Modifier.padding(start = 18.tv).testTag("home-testo"), loMax = 1,
                        overflow = TextOverflow.Ellipsis)
                }
                // Cursore fermo accanto al testo.
                Box(Modifier.padding(start = 4.tv).width(3.tv).height(56.tv).background(Color.White))
            }
            // Linea di separazione sotto la barra.
            Box(Modifier.width(520.tv).height(2.tv).background(Color(0x66FFFFFF)))
            Spacer(Modifier.height(18.tv))
            // The keyboard shows focus only while the zone is TASTIERA. Its key presses go
            // straight to onTastiera.
            TastieraNostra(t, focus = stato.zona == Zona.TASTIERA, onAzione = onTastiera)
            // The suggestions block, including its heading, is left out entirely when the list is
            // empty.
            if (suggerimenti.isNotEmpty()) {
                Spacer(Modifier.height(24.tv))
                Testo("Suggerimenti", size = 22, color = Color(0xFF8C8C8C), weight = 700, modifier = Modifier.padding(bottom = 6.tv))
                suggerimenti.forEachIndexed { i, s ->
                    val sel = stato.zona == Zona.SUGGERIMENTI && stato.suggerimento == i
                    val colore = if (sel) Color.Black else Color.White
                    val peso = if (sel) 700 else 400
                    val m = Modifier.padding(top = 6.tv).testTag(if (sel) "suggerimento-fuoco" else "suggerimento").clip(forma(8)).background(if (sel) Color.White else Color.Transparent)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null,
                            onClick = { onSuggerimento(s) })
                        .padding(horizontal = 10.tv, vertical = 4.tv)
                    Testo(s, size = 26, color = colore, weight = peso, modifier = m, loMax = 1,
                        overflow = TextOverflow.Ellipsis)
                }
            }
        }

        // ── Colonna destra: risultati ───────────────────────────
        Column(
            modifier = Modifier.weight(1f).padding(start = 30.tv),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The hint replaces the results only when the query is blank and there are no rows.
            // Whitespace-only text counts as blank here, while the search bar above checks isEmpty
            // and so still shows those spaces instead of the placeholder.
            if (testo.isBlank() && righe.isEmpty()) {
                Testo("Scrivi un titolo, o tocca il microfono", size = 26, color = Color(0xFF8C8C8C))
            } else {
                // The no-results message sits above the list and can appear alongside rows, for
                // example section headers.
                if (messaggioNessuno != null) {
                    Testo(messaggioNessuno, size = 24, color = Color(0xFF8C8C8C), modifier = Modifier.padding(vertical = 8.tv).testTag("home-nessuno"))
                }
                val stat = ricordaLista(testo)
                // Zone and index are passed as lambdas so the current values are read when focus
                // is applied. Focus follows stato.risultato only while the results zone is active
                // and rows exist.
                SeguiIlFuoco(
                    stat,
                    riUnoVolte = true,
                    listaPronta = righe.isNotEmpty(),
                    haFuoco = { stato.zona == Zona.RISULTATI },
                    indice = { stato.risultato },
                )
                val primoId = righe.firstOrNull()?.id
                // Keyed on the first row's id rather than the whole list, so the jump back to the
                // top happens only when a different result set arrives, not on every
                // recomposition. An empty list leaves the scroll position alone.
                LaunchedEffect(stat, primoId) {
                    // Nuovi risultati: la lista torna in cima.
                    if (righe.isNotEmpty()) stat.scrollToItem(0)
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize().testTag("home-risultati"),
                    state = stat,
                ) {
                    var idxSezionePart = 0
                    righe.forEach { riga ->
                        when (riga) {
                            is Riga.TitoloS -> item(key = "header_${riga.id}") {
                                Box(
                                    Modifier
                                        .padding(top = if (idxSezionePart++ == 0) 6.tv else 22.tv, bottom = 10.tv, start = 4.tv)
                                        .width(6.tv)
                                        .height(22.tv)
                                        .clip(forma(3))
                                        .background(Color(0xFFB3B3B3))
                                )
                                Testo(
                                    riga.titolo,
                                    size = 22,
                                    weight = 700,
                                    color = Color(0xFFB3B3B3),
                                    modifier = Modifier.padding(top = 6.tv, bottom = 10.tv, start = 16.tv),
                                    loMax = 1,
                                )
                            }
                            is Riga.TestoVuoto -> item(key = "empty_${riga.id}") {
                                Box(
                                    Modifier.fillMaxSize().padding(vertical = 60.tv),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Testo(riga.titolo, size = 24, color = Color(0xFF8C8C8C))
                                }
                            }
                            is Riga.C -> item(key = "ch_${riga.id}") {
                                // Channels start playback directly with the application instance,
                                // while films and series open their detail page through onApri.
                                RigaSquadreRiproduci(riga.m, false) { onRiproduci(applicazione, riga.m) }
                            }
                            is Riga.F -> item(key = "vod_${riga.id}") {
                                RigaScheda(riga.m, false) { onApri(riga.m) }
                            }
                            is Riga.S -> item(key = "serie_${riga.id}") {
                                RigaScheda(riga.m, false) { onApri(riga.m) }
                            }
                        }
                    }
                }
            }
        }
    }
}
