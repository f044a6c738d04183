/*
 * Draws the button for choosing another team as a lazy-list item: it is highlighted while
 * SquadraStato's zone is TASTO, and a click hands the loading and leaving flags, the app and the
 * optional sopra to scegliAltraSquadra.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

internal class TastoSquadraItem(
    private val stato: SquadraStato,
    private val bordo: Int,
    private val caricandoOra: MutableState<Boolean>,
    private val app: Applicazione,
    private val sopra: SquadraSopra?,
    private val uscendo: MutableState<Boolean>,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Il tasto ha il fuoco quando la zona attiva è quella del tasto.
        val d = stato.zona == SquadraStato.Zona.TASTO
        // With no touch check, the highlight follows the zone in every mode; padding after
        // clickable lies inside the clickable area, so the whole pill responds, unlike the outer
        // padding before it.
        Box(
            Modifier
                .padding(start = rientroMenu() + bordo.tv, top = 24.tv)
                .testTag(if (d) "squadra-fuoco-tasto" else "squadra-tasto")
                .anello(d, 30)
                .clip(forma(30))
                .background(if (d) Color.White else Color(0x33FFFFFF))
                .clickable(
                    remember { MutableInteractionSource() },
                    null,
                ) {
                    // The click does not check d, so a tap works whatever zone holds the focus.
                    scegliAltraSquadra(caricandoOra, app, sopra, uscendo)
                }
                .padding(horizontal = 30.tv, vertical = 12.tv),
        ) {
            T(
                "Scegli un'altra squadra",
                24,
                if (d) Color.Black else Color.White,
                700,
                maxLines = 1,
            )
        }
    }
}
