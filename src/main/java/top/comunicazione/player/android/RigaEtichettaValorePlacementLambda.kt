package top.comunicazione.player.android

import androidx.compose.ui.layout.Placeable

class RigaEtichettaValorePlacementLambda(
    val primo: Placeable,
    val altezza: Int,
    val secondo: Placeable,
    val larghezza: Int,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(p1: Placeable.PlacementScope) {
        with(p1) {
            // Label on the left, value on the right, both centred vertically
            primo.place(0, (altezza - primo.height) / 2)
            // The value's right edge sits at larghezza. Integer halving puts any odd pixel below:
            // with altezza 41 and height 20, y is 10.
            secondo.place(larghezza - secondo.width, (altezza - secondo.height) / 2)
        }
    }
}
