@file:JvmName("Ordine")

package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.comunicazione.player.core.XxxStato

/**
 * Linguetta Live/Film. Il colore codifica due dimensioni:
 *  - scheda in uso → ORO pieno;
 *  - selezionata (col ring a tutta riga sotto) → BIANCO;
 *  - altrimenti → grigio `GRIGIO_60`.
 * Con [scalabile] le misure sono fisse in dp e il testo segue `LocalScalaTesto`;
 * altrimenti le misure passano da `tv`.
 */
@Composable
fun Linguetta(
    scheda: XxxStato.Scheda,
    selezionata: Boolean,
    attiva: Boolean,
    scalabile: Boolean,
    onClick: () -> Unit
) {
    // The lowercased enum name builds the test tags, e.g. LIVE gives "xxx-linguetta-live".
    val nome = scheda.name.lowercase()
    // attiva is tested before selezionata, so a tab that is both in use and selected shows gold
    // text, not white.
    val colore = when {
        attiva -> Colori.oro        // scheda in uso
        selezionata -> Color.White  // scheda selezionata col ring sotto
        else -> LinguetteXxx.GRIGIO_60  // label a riposo
    }
    // With indication null there is no press ripple, so the colour is the only visible state.
    Column(
        Modifier
            .width(IntrinsicSize.Max)  // larga quanto la label, cosi' la riga sotto la segue
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = { onClick() }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Etichetta testuale stretta, anchor di test stabile `xxx-linguetta-*`.
        if (scalabile) {
            // Only LIVE shows "LIVE"; every other scheda is labelled "FILM".
            Text(
                text = (if (scheda == XxxStato.Scheda.LIVE) "Live" else "Film").uppercase(),
                modifier = Modifier.testTag("xxx-linguetta-$nome"),
                color = colore,
                fontSize = (LocalScalaTesto.current * 18).sp,
                fontWeight = FontWeight(800),
                fontFamily = Poppins,
                maxLines = 1
            )
        } else {
            // This keeps the same text and test tag as the scalable branch, so tests find the
            // label in both modes.
            T((if (scheda == XxxStato.Scheda.LIVE) "Live" else "Film").uppercase(),
                40, colore, 800, Modifier.testTag("xxx-linguetta-$nome"), 1)
        }
        // Linguetta selezionata: riga larga tutta la linguetta, sotto la label.
        if (selezionata) {
            // The underline fills the Column, whose width is the label's intrinsic width, and it
            // is always gold whatever the text colour.
            Box(
                Modifier
                    .padding(top = if (scalabile) 6.dp else 6.tv)
                    .fillMaxWidth()
                    .height(if (scalabile) 3.dp else 3.tv)
                    .clip(forma(2))
                    .background(Colori.oro)
                    .testTag("xxx-linguetta-riga-$nome")
            )
        }
    }
}
