/*
 * Builds the search-results column of the XXX panel. XxxRisultati flattens either the
 * most-searched list (when the text is blank) or the typed groups into one list of Riga header and
 * item rows, and gives each item a running index that is compared with stato.voceRisultati. That
 * flat list feeds both the LazyColumn and the LaunchedEffect that scrolls the focused item into
 * view. The count of item rows decides between the empty, error and list states. The keyboard and
 * keyboard focus on the results exist only when popupTop is false, and VoceRisultato draws one
 * item and reports clicks through suVoce.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import top.comunicazione.player.android.XxxRisultati.Riga
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato

/**
 * Holds only the Riga row model, so the composable and its row types can share the XxxRisultati
 * name; Gruppo rows are headers, and Voce rows carry the running index used both for focus and in
 * the LazyColumn key.
 */
internal object XxxRisultati {
    /**
     * Una riga della lista dei risultati: l'intestazione di un gruppo oppure
     * una voce trovata.
     */
    sealed class Riga {
        /** Intestazione di un gruppo. */
        data class Gruppo(val chiave: String, val titolo: String) : Riga()

        /** Una voce trovata, con il suo indice. */
        data class Voce(val indice: Int, val voce: XxxRicerca.Voce, val conTipo: Boolean) : Riga()
    }
}

// ---------------------------------------------------------------------------
//  xxxRisultati — colonna dei risultati del pannello XXX: a sinistra la
//  tastiera (se il pannello non è in alto), a destra l'elenco dei
//  risultati raggruppati per tipo oppure le voci più cercate.
// ---------------------------------------------------------------------------

// Chiave semantica per i test: numero di voci presenti nell'elenco.
val RisultatiElenco = SemanticsPropertyKey<Any>("RisultatiElenco")


@Composable
internal fun XxxRisultati(
    stato: XxxStato,
    gruppi: List<XxxRicerca.Gruppo>,
    list: List<XxxRicerca.Voce>,
    testo: String,
    popupTop: Boolean,
    suPremi: (Int, Int) -> Unit,
    suVoce: (XxxRicerca.Voce) -> Unit,
    archivioPortale: Boolean,
    searchError: Boolean = false,
) {
    // A blank or whitespace-only text selects the most-searched mode, in which gruppi is ignored;
    // otherwise list is ignored.
    val sinistra = testo.isBlank()
    // The rows are rebuilt only when gruppi, list or the blank/non-blank mode change, not on every
    // keystroke that leaves those inputs the same.
    val righe = remember(gruppi, list, sinistra) {
        buildList {
            if (sinistra) {
                if (list.isNotEmpty()) {
                    add(Riga.Gruppo("cercati", "I più cercati"))
                    list.forEachIndexed { indice, voce ->
                        add(Riga.Voce(indice, voce, true))
                    }
                }
            } else {
                // Indice progressivo su tutte le voci di tutti i gruppi
                var indice = 0
                // Example: a CANALE group with 2 items and a FILM group with 3 give G(canale), V0,
                // V1, G(film), V2, V3, V4, so the indices run 0..4 across groups without
                // restarting.
                gruppi.forEach { gruppo ->
                    add(Riga.Gruppo(gruppo.tipo.name.lowercase(), when (gruppo.tipo) {
                        XxxRicerca.Tipo.CANALE -> "Canali live"
                        XxxRicerca.Tipo.FILM -> "Film"
                        XxxRicerca.Tipo.CATEGORIA -> "Categorie film"
                    }))
                    gruppo.voci.forEach { voce ->
                        add(Riga.Voce(indice, voce, false))
                        indice++
                    }
                }
            }
        }
    }
    // Counts only item rows, not headers, so in both modes it equals the highest index plus one.
    val nUni = righe.count { it is Riga.Voce }
    // Results can hold keyboard focus only when the keyboard column is shown and the zone is
    // RISULTATI.
    val voceRisultati = !popupTop && stato.zona == XxxStato.Zona.RISULTATI
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 12.tv)
            .testTag("xxx-ricerca-aperta"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (!popupTop) {
            Column(
                modifier = Modifier
                    .width(560.tv)
                    .padding(end = 30.tv),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TastieraNostra(
                    stato.tastiera,
                    stato.zona == XxxStato.Zona.TASTIERA,
                    suTasto = suPremi,
                )
            }
        }
        val lista = ricordaLista("xxx-risultati", 0, 0)
        if (!popupTop) {
            // Re-runs when the focused index, the focus flag or the item count changes, so a
            // shrinking list also re-scrolls.
            LaunchedEffect(stato.voceRisultati, voceRisultati, nUni) {
                // The nUni > 0 guard is required: coerceIn(0, -1) would throw on an empty list.
                if (voceRisultati && nUni > 0) {
                    // Clamps a stale index, e.g. voceRisultati 10 with nUni 5 becomes 4.
                    val indice = stato.voceRisultati.coerceIn(0, nUni - 1)
                    val riga = righe.indexOfFirst { riga ->
                        riga is Riga.Voce && riga.indice == indice
                    }
                    // The target is one row above the item, so the header just before a group's
                    // first item stays visible. With the example above, index 2 is row 4, and the
                    // scroll goes to row 3, the «Film» header.
                    if (riga >= 0) scorriAlFuoco(
                        lista,
                        (riga - 1).coerceAtLeast(0),
                        stato.passi.ultimoRipetuto
                    )
                }
            }
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (archivioPortale) {
                XxxCarico(
                    modifier = Modifier
                        .padding(
                            start = 18.tv,
                            top = 4.tv,
                            bottom = 6.tv
                        )
                        .testTag("xxx-lettura-film")
                )
            }
            // The branches are checked in order. While the archive is loading in popup mode, only
            // a spacer is drawn under the XxxCarico indicator, so neither the error nor the "no
            // results" text shows.
            if (nUni == 0 && popupTop && archivioPortale && !sinistra) {
                Spacer(Modifier.height(10.tv))
            } else if (nUni == 0 && popupTop && searchError && !sinistra) {
                T(
                    "La ricerca non è disponibile adesso: riprova fra poco",
                    22,
                    GRIGIO,
                    modifier = Modifier
                        .padding(top = 10.tv)
                        .testTag("xxx-risultati-errore")
                )
            } else if (nUni == 0) {
                // The text is trimmed before being quoted, so trailing spaces typed by the user do
                // not appear in the message.
                val vuoto = if (sinistra) "Scrivi per cercare" else "Nessun risultato per «${testo.trim()}»"
                T(
                    vuoto,
                    22,
                    GRIGIO,
                    modifier = Modifier
                        .padding(top = 10.tv)
                        .testTag("xxx-risultati-vuoto")
                )
            } else {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Only in popup mode with typed text, a summary line joins the labels of the
                    // non-empty groups, e.g. "canali · film" when the categories group is empty.
                    if (popupTop && !sinistra) {
                        Tsp(
                            altezzaSp = 14,
                            peso = 600,
                            colore = GRIGIO,
                            modifier = Modifier
                                .padding(
                                    start = 18.tv,
                                    top = 4.tv,
                                    bottom = 2.tv
                                )
                                .testTag("xxx-risultati-conteggio"),
                            testo = gruppi.filter {
                                it.voci.isNotEmpty()
                            }.joinToString(" · ") {
                                when (it.tipo) {
                                    XxxRicerca.Tipo.CANALE -> "canali"
                                    XxxRicerca.Tipo.FILM -> "film"
                                    XxxRicerca.Tipo.CATEGORIA -> "categorie"
                                }
                            }
                        )
                    }
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("xxx-risultati")
                            .semantics { set(RisultatiElenco, nUni) },
                        state = lista,
                        contentPadding = PaddingValues(
                            bottom = LocalSpazioCapsula.current
                        )
                    ) {
                        // Keys combine type, id and running index, so the same id appearing twice
                        // still gets distinct keys. The "g:" prefix keeps header keys apart from
                        // item keys, which start with the type name.
                        items(
                            count = righe.size,
                            key = {
                                when (val riga = righe[it]) {
                                    is Riga.Gruppo -> "g:${riga.chiave}"
                                    is Riga.Voce -> "${riga.voce.tipo.name}:${riga.voce.id}:${riga.indice}"
                                }
                            }
                        ) {
                            // Focus is matched on the running index, not the row position, so
                            // headers never take focus.
                            when (val riga = righe[it]) {
                                is Riga.Gruppo -> Tsp(riga.titolo, 16, GRIGIO, 600)
                                is Riga.Voce -> VoceRisultato(
                                    voce = riga.voce,
                                    fuoco = voceRisultati && riga.indice == stato.voceRisultati,
                                    suVoce = suVoce,
                                )
                            }
                        }
                        // A fixed trailing item adds extra space below the last row, on top of the
                        // content padding.
                        item(key = "fondo") {
                            Spacer(Modifier.height(10.tv))
                        }
                    }
                }
            }
        }
    }
}

/** Una voce trovata: l'icona del suo tipo e il nome; a fuoco su sfondo oro. */
@Composable
private fun VoceRisultato(voce: XxxRicerca.Voce, fuoco: Boolean, suVoce: (XxxRicerca.Voce) -> Unit) {
    // The clip comes before the background, so the gold fill has rounded corners. The click is
    // added before the inner padding, so the padded area is also clickable, and the null
    // indication means no ripple is drawn.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 3.tv)
            .testTag(if (fuoco) "xxx-fuoco-risultato" else "xxx-risultato")
            .clip(forma(10))
            .background(if (fuoco) Colori.oro else Color.Transparent)
            .clickable(remember { MutableInteractionSource() }, null) { suVoce(voce) }
            .padding(horizontal = 18.tv, vertical = 10.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Picks a glyph per result type for Icona. The when covers every Tipo case, so adding a
        // type will not compile until it has a glyph here.
        val glifo = when (voce.tipo) {
            XxxRicerca.Tipo.CANALE -> "\uf26c"
            XxxRicerca.Tipo.FILM -> "\uf008"
            XxxRicerca.Tipo.CATEGORIA -> "\uf07b"
        }
        // Dark text on the gold focus background, white text otherwise; the weight also rises from
        // 500 to 700 when the item has focus.
        val colore = if (fuoco) Color(0xFF111111) else Color.White
        Icona(glifo, 22, colore, Modifier.padding(end = 14.tv))
        Tsp(voce.nome, 17, colore, if (fuoco) 700 else 500)
    }
}
