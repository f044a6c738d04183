/*
 * Lays out the dashboard tiles in one centred row, sizing every tile alike from the available
 * width and height and marking which one holds the selection.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import top.comunicazione.player.core.DashboardStato

/**
 * Riga delle tessere della dashboard: la larghezza di ogni tessera è limitata dallo spazio
 * disponibile, l'altezza è 1.44 volte la larghezza, entro l'85% dell'altezza disponibile.
 */
private class PermessoTelefonoElenco(
    private val list: List<TesseraDashboard>,
    private val verticale: Boolean,
    private val stato: DashboardStato,
    private val applicazione: Applicazione,
) {

    @Composable operator fun invoke(scope: BoxWithConstraintsScope) {
        val spazio = 30f.tv
        val padding = 60f.tv
        val loghi = list.size
        val groundLarghezza = 1.44f
        val larg = 390f.tv
        // This is the width each tile may take once the side padding and the gaps between tiles
        // are removed. base is the smaller of this and the preferred width.
        val maxLarg = (scope.maxWidth - padding * 2 - (loghi - 1) * spazio) / loghi
        val base = minOf(larg, maxLarg)
        val composto = groundLarghezza * base
        // Height is 1.44 times base but never above 85% of the available height; for example,
        // 500dp of height caps it at 425dp.
        val cap = (scope.maxHeight.value * 0.85f).dp
        val max = minOf(composto, cap)
        Row(
            Modifier,
            horizontalArrangement = Arrangement.spacedBy(spazio),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            list.forEachIndexed { i, elemento ->
                val selezionata =
                    !verticale && stato.zona == DashboardStato.Zona.TESSERE && stato.indice == i
                Ordine.TesseraSezione(
                    dashboard = elemento, indice = i, fuoco = selezionata,
                    scuro = !verticale && stato.zona == DashboardStato.Zona.TESSERE && !selezionata,
                    larghezza = base, altezza = max,
                    onClick = remember(applicazione, elemento) { { elemento.pagina?.let { applicazione.navigazione.vai(it) } } },
                )
            }
        }
    }

}
