package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.ProceduraProfilo

@Composable
internal fun SceltaStileTreRiquadri(
    titoli: List<String>, righe: List<String>, accentoTouch: Boolean,
    scritteSelezionata: Int?, prefisso: String, testoGrigio: Color,
    fuoco: Int?, suScelta: (Int) -> Unit
) {
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
    ) {
        // altezza 16:9 di un riquadro largo un terzo della riga
        val naturale = ((maxWidth - 56.tv) / 3 - 40.tv) * 9f / 16f
        // An unbounded parent reports Dp.Infinity; then tiles get no height cap and previews use
        // the natural height exactly.
        val limitata = maxHeight != Dp.Infinity
        val altezzaMassima = maxHeight
        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(28.tv),
            verticalAlignment = Alignment.Top,
        ) {
            ProceduraProfilo.SCELTE.forEachIndexed { indice, _ ->
                SceltaStileTreRiquadro(
                    fuoco,
                    prefisso,
                    suScelta,
                    indice,
                    Modifier.weight(1f).let {
                        // Applied only when bounded, because heightIn(max = Infinity) would add
                        // nothing.
                        if (limitata) it.heightIn(max = altezzaMassima) else it
                    },
                ) { k ->
                    SceltaStileTreRiquadroContenuto(k, titoli, righe, indice, limitata, naturale, prefisso, accentoTouch, testoGrigio, scritteSelezionata)
                }
            }
        }
    }
}
