/*
 * Stacks one full-width band per label type, drawing the last type at the top and the first at the
 * bottom. Each band gets its text from the type and its colours from a rule. The rule depends on
 * the type, how many types the label has, and the band's position. Banda draws each band in a
 * centred Box whose text size comes from the poster size px×h.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.Etichette
import top.comunicazione.player.core.EtichetteRegola

/**
 * Corpo della composizione di [EtichettaTessera]: dispone verticalmente una fascia per
 * ogni tipo dell'etichetta, dall'ultimo al primo.
 */
@Composable
internal fun EtichettaTesseraContent(
    modifier: Modifier,
    etichetta: Etichette.Etichetta,
    px: Int,
    h: Int,
) {
    Column(modifier.fillMaxWidth()) {
        // Iterating indices in reverse puts the last type on top; for tipi [TOP10, RECENTE], the
        // RECENTE band comes first, then TOP10.
        for (i in etichetta.tipi.indices.reversed()) {
            val tipo = etichetta.tipi[i]
            // The when is exhaustive over Tipo, so adding an enum value fails to compile until it
            // gets a caption here.
            val testo = when (tipo) {
                Etichette.Tipo.NUOVO_EPISODIO -> "Nuovo episodio"
                Etichette.Tipo.NUOVA_STAGIONE -> "Nuova stagione"
                Etichette.Tipo.CINEMA -> "Oggi al cinema"
                Etichette.Tipo.TOP10 -> "Top 10"
                Etichette.Tipo.RECENTE -> "Aggiunto di recente"
            }
            // Con più fasce, la prima della lista ha colori propri e le altre colori comuni.
            val colori =
                if (tipo == Etichette.Tipo.CINEMA) EtichetteRegola.colori(Etichette.Tipo.CINEMA)
                else if (etichetta.tipi.size < 2) EtichetteRegola.colori(tipo)
                else if (i == 0) EtichetteRegola.Colori(0xFFFFFFFF, 0xFF000000)
                else EtichetteRegola.Colori(0xFFE50914, 0xFFFFFFFF)
            // CINEMA keeps its own colours even when the label has several types.
            Banda(
                tipo = tipo,
                testo = testo,
                px = px,
                h = h,
                colori = colori,
            )
        }
    }
}

/** Una fascia dell'etichetta: il testo nei colori del tipo, in proporzione alla locandina [px]×[h]. */
@Composable
internal fun Banda(tipo: Etichette.Tipo, testo: String, px: Int, h: Int, colori: EtichetteRegola.Colori) {
    // The test tag is built from the lowercased enum name, so TOP10 gives "etichetta-top10";
    // renaming a constant changes the tag.
    Box(
        Modifier.fillMaxWidth().background(Color(colori.fondo)).padding(vertical = 3.tv)
            .testTag("etichetta-${tipo.name.lowercase()}"),
        contentAlignment = Alignment.Center,
    ) {
        T(testo, EtichetteRegola.testo(px, h), Color(colori.testo), 700, righe = 1, overflow = TextOverflow.Ellipsis)
    }
}
