/*
 * Draws the top frame of the phone detail screen as a 16:9 box sized from the surrounding width.
 * Its layers stack in order: the image chosen by fonte, a darkening gradient, a bottom column with
 * an optional first row and the title, then the back button. Because the function extends
 * BoxWithConstraintsScope, it must be called inside a BoxWithConstraints.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UsoImmagine

/**
 * Quadro superiore della scheda su telefono: sfondo in proporzione 16:9,
 * sfumatura verso il fondo, titolo e tasto indietro.
 */
@Composable
internal fun BoxWithConstraintsScope.QuadroSuperioreTelefono(
    fonte: HeroModerno.Fonte,
    titolo: Titolo,
    backdrop: String?,
    azioni: AzioniScheda,
    primaRiga: (@Composable () -> Unit)?,
) {
    // The height comes from maxWidth of the enclosing constraints, so a 400dp-wide screen gives a
    // 225dp frame.
    Box(
        Modifier
            .fillMaxWidth()
            .height(maxWidth * 9f / 16f)
            .background(Color(0xFF1F2430), RectangleShape)
            .testTag("scheda-backdrop-" + fonte.name.lowercase()),
    ) {
        // SFOCATA draws a lightly darkened blurred poster. Every other source goes to
        // BackdropProporzionato with the backdrop URL, which may be null.
        when (fonte) {
            HeroModerno.Fonte.SFOCATA -> LocandinaSfocata(
                titolo.locandina,
                titolo.nome,
                scurimento = 0.2f,
            )
            else -> BackdropProporzionato(
                backdrop,
                titolo.nome,
                UsoImmagine.HERO,
                "scheda-immagine",
                ritaglia = true,
            )
        }
        // The top 45% stays clear, then the gradient fades into Moderno.fondo. This keeps the
        // title readable and blends the frame into the page below.
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(0.45f to Color.Transparent, 1f to Moderno.fondo)),
        )
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 24.tv, vertical = 10.tv),
        ) {
            // When primaRiga is given, it sits just above the title, inside the same
            // bottom-aligned column.
            primaRiga?.invoke()
            T(
                titolo.nome,
                dsp = 40,
                peso = 800,
                modifier = Modifier.testTag("scheda-titolo"),
                maxRighe = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The back button is the last child, so it is drawn above the image and gradient and
        // receives taps in that corner first.
        TastoIndietroTelefono(
            Modifier
                .align(Alignment.TopStart)
                .padding(TastoIndietroTelefono.margine()),
            "scheda-indietro",
            azioni.indietro,
        )
    }
}
