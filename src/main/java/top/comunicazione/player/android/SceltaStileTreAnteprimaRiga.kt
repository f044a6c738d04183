package top.comunicazione.player.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun SceltaStileTreAnteprimaRiga(
    k: String, titoli: List<String>, righe: List<String>, indice: Int,
    prefisso: String, accentoTouch: Boolean, testoGrigio: Color, scritteSelezionata: Int?
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SceltaStileTreAnteprima(
            accentoTouch, prefisso, titoli, indice, k,
            Modifier
                .width(170.tv)
                .height(230.tv),
        )
        // weight(1f) gives the text all the width the preview and its start padding leave over.
        Column(Modifier.weight(1f).padding(start = 22.tv)) {
            // The last argument is true here, while the tile layout passes false.
            SceltaStileTreScritte(
                righe, accentoTouch, testoGrigio, prefisso, titoli, scritteSelezionata,
                indice, k, true,
            )
        }
    }
}
