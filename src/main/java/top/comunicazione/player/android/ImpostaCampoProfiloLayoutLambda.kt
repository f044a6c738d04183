package top.comunicazione.player.android

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

/** Piazza [primo] in alto e [secondo] sotto, spostato di [scostamento]. */
class ImpostaCampoProfiloLayoutLambda(
    private val primo: Placeable,
    private val secondo: Placeable,
    private val scostamento: Int
) :
    Function1<PlacementScope, Unit> {
    override fun invoke(scope: PlacementScope) = with(scope) {
        primo.place(0, 0)
        // The offset is measured from the top, not from primo's height, so a smaller scostamento
        // makes them overlap.
        secondo.place(0, scostamento)
    }
}
