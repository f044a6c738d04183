package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.CercaStato

// Two composable builders: the search keypad with its suggestions, and a column of list entries.
abstract class Ordine {

    companion object {

        @Composable
        fun ColonnaTastiera(
            stato: CercaStato,
            testo: String,
            suggerimenti: List<String>,
            onTastiera: (Int, Int) -> Unit,
            onSuggerimento: (String) -> Unit
        ) {
            Column(
                modifier = Modifier.width(getTv(560)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Barra della ricerca: lente + casella del testo.
                Row(
                    modifier = Modifier
                        .width(getTv(520))
                        .height(getTv(84))
                        .testTag("cerca-casella")
                        .padding(bottom = getTv(10)),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icona("\uf002", 38, Color(0xFFB3B3B3), null, false)
                    // Shows the grey placeholder when the text is empty, otherwise the typed text
                    // in bold. The cursor bar below is drawn in both cases.
                    if (testo.isEmpty()) {
                        T(
                            "Cerca film, serie, canali", 32, Color(0xFF8C8C8C),
                            modifier = Modifier.padding(start = getTv(16)).testTag("cerca-segnaposto"),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    } else {
                        T(
                            testo, 46, Color.White, 700,
                            modifier = Modifier.padding(start = getTv(16)).testTag("cerca-testo"),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // Cursore di inserimento.
                    Box(
                        Modifier
                            .padding(start = getTv(4))
                            .width(getTv(3))
                            .height(getTv(46))
                            .background(Color.White, RectangleShape)
                    )
                }
                // Linea sotto la casella, poi la tastiera.
                Box(Modifier.width(getTv(520)).height(getTv(2)).background(Color(0x66FFFFFF), RectangleShape))
                Spacer(Modifier.height(getTv(16)))

                // The keypad is marked focused only when the search zone is TASTIERA.
                TastieraNostra(
                    stato.tastiera,
                    stato.zona == CercaStato.Zona.TASTIERA,
                    0,
                    onTastiera
                )

                // With no suggestions, the spacer and the header are skipped too, so the column
                // ends at the keypad.
                if (suggerimenti.isNotEmpty()) {
                    Spacer(Modifier.height(getTv(20)))
                    T(
                        "Suggerimenti", 22, Color(0xFF8C8C8C), 700,
                        modifier = Modifier.padding(bottom = getTv(6))
                    )
                    suggerimenti.forEachIndexed { indice, nome ->
                        val attivo = stato.zona == CercaStato.Zona.SUGGERIMENTI &&
                            stato.suggerimento == indice
                        T(
                            nome, 24, if (attivo) Color.Black else Color.White,
                            if (attivo) 700 else 400,
                            modifier = Modifier
                                .padding(top = getTv(4))
                                .testTag(if (attivo) "cerca-suggerimento-fuoco" else "cerca-suggerimento")
                                .clip(forma(8))
                                .background(if (attivo) Color.White else Color.Transparent, RectangleShape)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) { onSuggerimento(nome) }
                                .padding(horizontal = getTv(10), vertical = getTv(4)),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }

        @Composable
        fun ColonnaVoci(
            voci: ArrayList<Any>,
            indice: Int,
            attivo: Boolean,
            pagina: Int,
            nome: String,
            modifier: Modifier,
            escluse: List<Any> = emptyList(),
            evidenzia: Boolean = false,
            onScorri: () -> Unit,
            onVoce: (Any) -> Unit
        ) {
            val stato = ricordaLista(voci, margine = 3)
            // Restarts whenever indice or attivo changes. onScorri runs before the scroll, and
            // only while the column is active.
            LaunchedEffect(indice, attivo) {
                if (attivo && voci.isNotEmpty()) {
                    onScorri()
                    // The isNotEmpty check above is required: on an empty list lastIndex is -1,
                    // and coerceIn(0, -1) throws. A stale indice past the end is clamped to the
                    // last row.
                    stato.scrollToItem(indice.coerceIn(0, voci.lastIndex))
                }
            }
            // The key lambda reads chiavi by position, so chiavi must stay the same length and
            // order as voci.
            val chiavi = chiaviDi(voci) { it }
            LazyColumn(
                modifier = modifier.fillMaxHeight().testTag("archivio-$nome-colonna"),
                state = stato
            ) {
                itemsIndexed(voci, key = { i, _ -> chiavi[i] }) { i, voce ->
                    val sel = attivo && i == indice
                    VoceArchivio(nomeArchivio(voce), sel, onVoce, voce, 54, pagina == 1, false) {
                        coloreNomeArchivio(voce, escluse, evidenzia)
                    }
                }
            }
        }
    }
}
