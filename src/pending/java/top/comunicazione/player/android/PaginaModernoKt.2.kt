package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

@Composable
internal fun EtichettaGialla() {
    Box(
        modifier = Modifier
            .clip(forma(6))
            .background(Colori.oro)
            .padding(horizontal = 10.tv, vertical = 3.tv)
    ) {
        T(
            "Evento",
            size = 16,
            color = Color.Black,
            weight = 700,
            compatto = true
        )
    }
}

@Composable
internal fun EtichettaLocandina(
    tipo: Vetrine.Etichette.Tipo,
    testo: String?,
    modifier: Modifier
) {
    // This is the same red as the EtichettaRossa background.
    val rosso = Color(0xFFE50914)
    // As an expression, this when must cover every Tipo. A new constant will not compile until it
    // gets a phrase here.
    val frase = when (tipo) {
        Vetrine.Etichette.Tipo.EPISODIO_NUOVO -> "Nuovo episodio"
        Vetrine.Etichette.Tipo.STAGIONE_NUOVA -> "Nuova stagione"
        Vetrine.Etichette.Tipo.PIU_RECENTE -> "Aggiunto di recente"
        // A null testo leaves "Ora in " with a trailing space. Otherwise it is upper-cased, so
        // "abc" gives "Ora in ABC".
        Vetrine.Etichette.Tipo.SERIE_NUOVA -> "Ora in {q}".replace("{q}", testo.orEmpty().uppercase())
    }
    // The tag follows the enum name, so EPISODIO_NUOVO gives "etichetta-episodio_nuovo". Renaming
    // a constant changes the tag.
    BoxWithConstraints(
        modifier.fillMaxWidth().testTag(
            "etichetta-${tipo.name.lowercase()}"
        )
    ) {
        // La scala del carattere di sistema non allarga l'etichetta oltre la locandina.
        val base = LocalDensity.current
        // Keeps the screen density but fixes fontScale at 1, so the label's sp text is drawn at
        // its nominal size. It is rebuilt only when the outer density object changes.
        val copia = remember(base) { Density(base.density, 1f) }
        // Only the label text sees the substituted density. maxWidth is in dp, so font scale does
        // not change it.
        CompositionLocalProvider(LocalDensity provides copia) {
            BasicText(
                text = frase,
                modifier = Modifier
                    .widthIn(max = maxWidth)
                    .clip(forma(6))
                    .background(rosso)
                    .padding(
                        horizontal = 14.tv,
                        vertical = 6.tv
                    ),
                style = TextStyle(
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Fondale della home per un canale: locandina a destra sfumata nel fondo,
 * nome del canale e pulsante «Guarda ora».
 */
@Composable
internal fun BoxScope.FondaleCanale(t: Titolo) {
    Box(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .fillMaxHeight()
            .width(960.tv)
            .background(Color(0xFF1F2430))
            .testTag("home-fondale-canale"),
        contentAlignment = Alignment.Center
    ) {
        Box(modifier = Modifier.size(420.tv, 236.tv)) {
            Immagine(t.locandina, t.nome, R.drawable.noimagefound, true)
        }
        // Drawn after the image so it covers it. It runs from solid fondo at the left edge to
        // transparent at 45% of the width.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Moderno.fondo,
                        0.45f to Color.Transparent
                    )
                )
        )
        // The lower ~24% of the height fades into fondo. The upper part stays unshaded.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.75736326f to Color.Transparent,
                        1f to Moderno.fondo
                    )
                )
        )
    }
    Column(
        modifier = Modifier.padding(
            start = 60.tv + rientroMenu(),
            top = 40.tv,
            end = 900.tv
        )
    ) {
        T(
            "TV in diretta",
            size = 22,
            color = Color(0xFFB3B3B3),
            weight = 700,
            maxLines = 1,
            compatto = true
        )
        T(
            t.nome,
            size = 52,
            weight = 800,
            modifier = Modifier
                .padding(top = 8.tv)
                .testTag("home-fondale-titolo"),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        Row(
            modifier = Modifier
                .padding(top = 20.tv)
                .clip(forma(40))
                .background(Color.White)
                .padding(
                    horizontal = 26.tv,
                    vertical = 12.tv
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icona("\uf04b", size = 20, color = Color.Black)
            T(
                "Guarda ora",
                size = 22,
                color = Color.Black,
                weight = 700,
                modifier = Modifier.padding(start = 12.tv)
            )
        }
    }
}

@Composable
internal fun EtichettaRossa() {
    Box(
        modifier = Modifier
            .clip(forma(6))
            .background(Color(0xFFE50914))
            .padding(horizontal = 10.tv, vertical = 3.tv)
    ) {
        T(
            "In diretta",
            size = 16,
            color = Color.White,
            weight = 700,
            compatto = true
        )
    }
}
