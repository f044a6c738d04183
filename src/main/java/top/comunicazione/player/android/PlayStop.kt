/*
 * Draws the OSD's central row of round buttons: a large play/stop circle and smaller previous/next
 * circles, in the order `osd.centro()` returns them. Each circle reports a click by passing its
 * `Osd.Pulsante` to `suPulsante`. The focus ring appears only in non-touch mode on the button
 * equal to `fuoco`. Previous/next buttons take their glyph and label from `osd.episodi`, and are
 * dimmed and disabled when `osd.attivo` is false.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import top.comunicazione.player.Tema
import top.comunicazione.player.core.Osd

/** Comandi centrali dell'OSD: play/stop e precedente/successivo. */
@Composable
internal fun BoxWithConstraintsScope.PlayStop(
    compatto: Boolean,
    treCerchi: Boolean,
    bloccoPxDelegate: MutableState<Float>,
    osd: Osd,
    touch: Boolean,
    fuoco: Osd.Pulsante,
    suPulsante: (Osd.Pulsante) -> Unit,
    riproduttore: Riproduttore,
) {
    // Scales by the current `bloccoPxDelegate` value and truncates toward zero; for example, 24 at
    // a scale of 1.5 gives 36, so the compact row moves up 36 px.
    fun px(x: Int) = (x * bloccoPxDelegate.value).toInt()
    // riga centrale dei pulsanti
    Row(
        Modifier.align(Alignment.Center).offset { IntOffset(0, if (compatto) -px(24) else 0) },
        horizontalArrangement = Arrangement.spacedBy(44.tv),
        verticalAlignment = if (treCerchi) Alignment.Top else Alignment.CenterVertically,
    ) {

        for (p in osd.centro()) {
            // The ring is for remote or keyboard focus only; in touch mode no button shows it.
            val dentro = !touch && fuoco == p
            if (p == Osd.Pulsante.PLAY_STOP) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(Modifier.padding(top = if (treCerchi) 0.tv else 0.dp).size(130.tv)
                        .semantics { role = Role.Button }
                        .anelloFuori(Tema.osd.fuoco, 65, dentro)
                        .background(Color(0x99000000), CircleShape)
                        .clickable(remember { MutableInteractionSource() },
                            null) { suPulsante(p) },
                        contentAlignment = Alignment.Center) {
                        // Read at composition, so the glyph shows play while paused and pause
                        // while playing.
                        val paused = riproduttore.stato.inPausa
                        // icona play o pausa
                        val ico = if (paused) "\uf04b" else "\uf04c"
                        Icona(ico, 56)
                    }
                    // With Top alignment, this transparent label gives the play column the same
                    // label space below its circle as the side columns have.
                    if (treCerchi) {
                        // etichetta invisibile, occupa lo stesso spazio di quelle accanto
                        T("CH-", 26,
                            peso = 600,
                            modifier = Modifier.padding(top = 8.tv).alpha(0f)
                        )
                    }
                }
            } else {
                // precedente/successivo: episodio o canale
                val ep = osd.episodi; val prev = p == Osd.Pulsante.PRECEDENTE
                // `ep` is tested first, so in episode mode the labels always read Ep-/Ep+;
                // otherwise they read CH-/CH+.
                val (glifo, etich, desc) = when {
                    ep && prev  -> Triple("\uf053", "Ep-", "Episodio precedente")
                    ep          -> Triple("\uf054", "Ep+", "Episodio successivo")
                    prev        -> Triple("\uf053", "CH-", "Canale precedente")
                    else        -> Triple("\uf054", "CH+", "Canale successivo")
                }
                // An inactive button is drawn at 35% opacity, its click is disabled, and its focus
                // ring is hidden even when it has focus.
                val attivo = osd.attivo(p)
                Column(Modifier.alpha(if (attivo) 1f else 0.35f)
                        .semantics { contentDescription = desc; testTag = etich },
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    // A top padding of 23 plus half of 84 is 65, which is half of the 130 play
                    // circle, so all circle centres line up when the row aligns to Top.
                    Box(Modifier.padding(top = 23.tv).size(84.tv)
                        .semantics { contentDescription = etich }
                        .anelloFuori(Tema.osd.fuoco, 42, dentro && attivo)
                        .background(Color(0x99000000), CircleShape)
                        .clickable(remember { MutableInteractionSource() }, null, enabled = attivo) { suPulsante(p) },
                        contentAlignment = Alignment.Center) {
                        Icona(glifo, 34)
                    }
                    // `testTag` on the column and `contentDescription` on the circle both use this
                    // same label text.
                    T(etich, 26, peso = 600, modifier = Modifier.padding(top = 8.tv))
                }
            }
        }
    }
}
