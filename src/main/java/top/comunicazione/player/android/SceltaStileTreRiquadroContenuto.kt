package top.comunicazione.player.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
internal fun SceltaStileTreRiquadroContenuto(
    k: String, titoli: List<String>, righe: List<String>, indice: Int,
    limitata: Boolean, naturale: Dp, prefisso: String, accentoTouch: Boolean,
    testoGrigio: Color, scritteSelezionata: Int?
) {
    Column {
        // con altezza limitata l'anteprima si restringe fino alla sua altezza naturale
        val mediaModifier = if (limitata) Modifier.fillMaxWidth().weight(1f, fill = false).heightIn(max = naturale) else Modifier.fillMaxWidth().height(naturale)
        SceltaStileTreAnteprima(accentoTouch, prefisso, titoli, indice, k, mediaModifier)
        Column(Modifier.padding(top = 14.tv)) {
            // false selects the tile form of the text block, whereas the row layout passes true.
            SceltaStileTreScritte(
                righe, accentoTouch, testoGrigio, prefisso, titoli, scritteSelezionata,
                indice, k, false,
            )
        }
    }
}
