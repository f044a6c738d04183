/*
 * Draws an episode card as a 16:9 cover whose height is derived from the width available in the
 * BoxWithConstraints scope. The cover layers the episode image, a darkening gradient and a
 * bottom-left caption with the number, season, episode and duration. A progress bar appears only
 * when avanzamento is non-null, and a download arrow only when suScarica is non-null.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.Titolo

/**
 * Needs BoxWithConstraintsScope to read maxWidth; avanzamento is passed to fillMaxWidth as a
 * fraction, so it is expected to lie between 0 and 1.
 */
@Composable
fun BoxWithConstraintsScope.EpisodioBoxContent(
    episodio: Episodio,
    titolo: Titolo,
    avanzamento: Float?,
    suScarica: ((Episodio) -> Unit)?,
    app: Applicazione,
    durata: String?
) {
    // Copertina in formato 16:9
    Box(
        Modifier
            .fillMaxWidth()
            .height(maxWidth * 9f / 16f)
            .clip(forma(12))
            .background(Color(0xFF1F2430)),
    ) {
        // Uses the episode's own image, otherwise the title's poster, with a bundled placeholder
        // drawable for missing images.
        Immagine(episodio.immagine ?: titolo.locandina, episodio.titolo, R.drawable.noimagefound)

        // Transparent over the upper half, then darkening towards black so the caption stays
        // legible on bright covers.
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(0.50f to Color.Transparent, 1.00f to Color(0xCC000000)))
        )
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(start = 16.tv, bottom = if (avanzamento != null) 14.tv else 10.tv),
            Arrangement.Top,
            Alignment.Start,
        ) {
            val numero = episodio.numero
            T(
                "Ep. {n}".replace("{n}", numero.toString()),
                26,
                peso = 800,
                modifier = Modifier.testTag("scheda-episodio-numero"),
                righe = 1,
            )
            // For season 2, episode 5 and durata "42 min" this gives "S2 E5 · 42 min"; a null
            // durata leaves just "S2 E5".
            val dati = listOfNotNull("S${episodio.stagione} E${numero}", durata).joinToString(" \u00b7 ")
            T(
                dati,
                16,
                Color(0xFFDDDDDD),
                600,
                Modifier.testTag("scheda-episodio-dati"),
                1,
            )
        }

        if (avanzamento != null) {
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(5.tv)
                    .background(Color(0x55FFFFFF))
                    .testTag("scheda-episodio-avanzamento"),
            ) {
                // Fills that fraction of the track, so 0.25 colours a quarter of its width.
                Box(
                    Modifier
                        .fillMaxWidth(avanzamento)
                        .fillMaxHeight()
                        .background(Color(0xFFE50914))
                )
            }
        }

        if (suScarica != null) {
            // Looks up the download state keyed by episode id; it may be null.
            val scaricato: Scaricato? = voce(app, listOf(Rw.idEpisodio(episodio.id)))
            val modifier = Modifier.align(Alignment.BottomEnd).padding(end = 12.tv, bottom = 14.tv)
            // Keyed on the callback and episode, so the lambda is rebuilt only when either
            // changes.
            val azione = remember(suScarica, episodio) { { suScarica(episodio) } }
            Ordine.FrecciaScarica(scaricato, false, 44, modifier, azione)
        }
    }
}
