/*
 * Draws the next-episode countdown as text in a semitransparent box padded like the OSD buttons,
 * with invisibileAlLettore applied in its semantics.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import top.comunicazione.player.Tema

/**
 * n is the number of seconds remaining; index 1 of pulsantePadding is the horizontal padding and
 * index 0 the vertical.
 */
@Composable
internal fun ProssimoEpisodioTesto(n: Int) {
    // Riquadro semitrasparente con il conto alla rovescia, con la spaziatura dei pulsanti dell'OSD.
    Box(
        modifier = Modifier
            .semantics { invisibileAlLettore() }
            .background(Color(0x99000000), forma(12))
            .padding(horizontal = Tema.osd.pulsantePadding[1].tv, vertical = Tema.osd.pulsantePadding[0].tv),
        contentAlignment = Alignment.TopStart
    ) {
        // The {n} placeholder is replaced textually, so n = 5 gives "Prossimo episodio tra 5 s".
        T("Prossimo episodio tra {n} s".replace("{n}", n.toString()), 26, Colori.oro, 600)
    }
}
