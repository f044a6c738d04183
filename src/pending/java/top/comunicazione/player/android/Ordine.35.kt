package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.Tema
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.Registrazione

/**
 * Holds only the static composable in its companion object.
 */
abstract class Ordine {

    companion object {

        // Card of one recording: title, channel and times, scrollable description and a play button.
        @JvmStatic
        @Composable
        fun SchedaRegistrazione(
            stato: ArchivioStato,
            registrazione: Registrazione,
            nascondiAnello: Boolean,
            onPlay: () -> Unit
        ) {
            val schermoTouch = LocalTouch.current
            val pagineContenuti = Applicazione.PAGINE_CONTENUTI
            val formatoOra = app.archivio.formatoOra()
            val canaleAperto: top.comunicazione.player.core.Canale? = stato.canaleAperto

            // guidaPadding[1] is used horizontally and guidaPadding[0] vertically.
            val modificatoreScheda = Modifier
                .fillMaxSize(1.0f)
                .clip(forma(10))
                .background(Color(1711276032L), RectangleShape)
                .padding(horizontal = Tema.osd.guidaPadding[1].tv, vertical = Tema.osd.guidaPadding[0].tv)

            // Touch screens get smaller text: 18/26 against 26/35 on other screens.
            val dimensioneTesto = if (schermoTouch) 18 else 26
            val dimensioneTitolo = if (schermoTouch) 26 else 35

            Column(
                modificatoreScheda,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title is capped at two lines and ellipsized, leaving room for the
                // description.
                T(
                    text = registrazione.titolo,
                    size = dimensioneTitolo,
                    weight = 600,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The channel comes from the archive state, not from the recording; with no open
                // channel the name is empty and the line starts with " · ". With minuti = 45 the
                // last part reads "45 min".
                T(
                    text = (canaleAperto?.nome ?: "") + " · " + Orologio.dataItaliana(
                    registrazione.startTs.toString()
                ) + " · " + Orologio.ora(registrazione.startTs, formatoOra) + " - " + Orologio.ora(
                    registrazione.stopTs,
                    formatoOra
                ) + " · " + "{n} min".replace("{n}", "${registrazione.minuti}".toString()),
                    size = dimensioneTesto,
                    color = Colori.oro,
                    modifier = Modifier.padding(top = 8.tv),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // weight(1f) gives the description only the height left between the header lines
                // and the play button, so a long text scrolls inside this box and the button stays
                // on screen.
                Box(
                    modifier = Modifier
                        .weight(1.0f)
                        .fillMaxWidth(1.0f)
                        .padding(top = 14.tv),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize(1.0f)
                            .verticalScroll(ricordaScorrimento()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // An empty description shows the placeholder, so the area never renders
                        // blank.
                        T(
                            text = registrazione.descrizione.ifEmpty { "Nessuna descrizione" }.toString(),
                            size = dimensioneTesto,
                            color = Color(4292203989L),
                            lineHeightMultiplier = 1.3f
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth(1.0f)
                        .padding(top = 30.tv),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The focus ring is drawn only on non-touch screens and only when the caller
                    // does not ask to hide it; with indication null there is no press ripple, so
                    // the ring is the only highlight.
                    Box(
                        modifier = anelloFuori(
                            Modifier,
                            Tema.osd.pulsanteFuoco,
                            10,
                            !schermoTouch && !nascondiAnello
                        )
                            .clip(forma(10))
                            .background(Color(2566914048L), RectangleShape)
                            .border(2.46f.tv, Color(1090519039L), forma(10))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { onPlay() }
                            )
                            .padding(horizontal = 32.tv, vertical = 12.tv),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icona(
                                "\uf04b",
                                24,
                                Color.White,
                                Modifier.padding(end = 12.tv)
                            )
                            T(text = "Play", size = 28, weight = 600, maxLines = 1)
                        }
                    }
                }
            }
        }

    }
}
