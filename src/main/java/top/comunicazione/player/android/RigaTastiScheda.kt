/*
 * Draws a detail sheet's tab buttons in a wrapping row, choosing each button's widget from its
 * type and marking at most one focused by position. Taps reach each button's own handler without
 * press feedback. A second composable draws the team's loading row, a spinner and label whose ring
 * and test tag change when focus is on the button zone.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag

/** Riga dei tasti della scheda; il tasto in posizione [aFuoco] è mostrato a fuoco. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun RigaTastiScheda(
    tasti: List<TastoScheda>,
    aFuoco: Int,
    modifier: Modifier = Modifier,
) {
    FlowRow(modifier) {
        // Focus is by position: with aFuoco = 2 only the third button is focused; a negative or
        // out-of-range value focuses none.
        tasti.forEachIndexed { i, scheda ->
            val qui = i == aFuoco
            // Each button gets its own remembered interaction source, and indication = null
            // suppresses the ripple; the 30 end padding spaces buttons apart.
            val mod = Modifier.align(Alignment.CenterVertically).padding(end = 30.tv).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { scheda.suTap() }
            when (scheda.tipo) {
                TastoScheda.Tipo.CUORE -> PulsanteCuore(scheda.preferito, qui, mod, true)
                // The Box lets the optional hint bubble overlay the season button at its top-left
                // corner.
                TastoScheda.Tipo.STAGIONE -> Box {
                    PulsanteStagione(scheda.testo, scheda.conFreccia, qui, mod, true)
                    scheda.suggerimento?.let { Ordine.FumettoSopra(it, Modifier.align(Alignment.TopStart)) }
                }
                // A null type falls back to the plain text button.
                TastoScheda.Tipo.TESTO, null -> Ordine.PulsanteScheda(scheda.testo, qui, mod, true)
            }
        }
    }
}

/** Riga di attesa mostrata mentre la squadra si carica. */
@Composable
private fun LazyItemScope.RigaCaricoSquadra(
    stato: SquadraStato,
    margine: Int,
) {
    val fuoco = stato.zona == SquadraStato.Zona.TASTO
    Row(
        Modifier
            .padding(start = margine.tv + rientroMenu(), top = 30.tv)
            .testTag(if (fuoco) "squadra-fuoco-carico" else "squadra-carico")
            .anello(fuoco, 30)
            .clip(forma(30))
            .padding(horizontal = 24.tv, vertical = 10.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.padding(end = 12.tv).size(26.tv),
            color = Colori.oro,
        )
        T("Carico\u2026", 26, Colori.grigio)
    }
}
