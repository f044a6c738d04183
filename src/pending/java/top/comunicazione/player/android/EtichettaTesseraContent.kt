package top.comunicazione.player.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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
        // Walking the indices backwards puts tipi[0] at the bottom of the column, while i still
        // holds its list position, which the colour choice below relies on. An empty list draws an
        // empty column.
        for (i in etichetta.tipi.indices.reversed()) {
            val tipo = etichetta.tipi[i]
            // With no else branch, a new Tipo value will not compile until it is given its label
            // here.
            val testo = when (tipo) {
                Etichette.Tipo.NUOVO_EPISODIO -> "Nuovo episodio"
                Etichette.Tipo.NUOVA_STAGIONE -> "Nuova stagione"
                Etichette.Tipo.CINEMA -> "Oggi al cinema"
                Etichette.Tipo.TOP_10 -> "Top 10"
                Etichette.Tipo.NUOVO -> "Aggiunto di recente"
            }
            // Con più fasce, la prima della lista ha colori propri e le altre colori comuni.
            val colori =
                if (tipo == Etichette.Tipo.CINEMA) EtichetteRegola.colori(Etichette.Tipo.CINEMA)
                else if (etichetta.tipi.size < 2) EtichetteRegola.colori(tipo)
                else if (i == 0) EtichetteRegola.Colori(0xFFFFFFFF, 0xFF000000)
                else EtichetteRegola.Colori(0xFFE50914, 0xFFFFFFFF)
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
