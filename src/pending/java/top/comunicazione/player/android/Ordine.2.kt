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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import java.util.Locale
import top.comunicazione.player.android.PostoCerchio.posto
import top.comunicazione.player.core.Generi
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.UsoImmagine

@Composable
fun CerchioCampionato(
    squadra: Squadre.Squadra,
    grandezza: Int,
    lato: Int,
    focused: Boolean,
    dirette: Boolean,
    onClick: () -> Unit,
) {
    // Focus changes the test tag, and zIndexDelFuoco gets 1 for the focused tile and 0 for the
    // others. There is no press indication, so focus is shown only by the gold border.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
            .width(lato.tv)
            .zIndexDelFuoco(if (focused) 1.0f else 0.0f)
            .testTag(if (focused) "campionati-fuoco" else "campionati-cerchio")
            .semantics { contentDescription = squadra.nome }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() },
            ),
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(lato.tv),
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxSize()
                    .bordoFuoco(focused, 6.tv, Colori.oro, CircleShape)
                    .padding(12.tv), // spessore del bordo e margine interno
            ) {
                // Clip comes before background so the fallback colour fills only the circle. The
                // colour comes from the name, so a team keeps the same colour each time it is
                // drawn.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .fillMaxSize()
                        .posto("squadra:${squadra.id}")
                        .clip(CircleShape)
                        .background(Color(Generi.coloreRipiego(squadra.nome)))
                        .testTag(
                            if (squadra.cerchio != null) "squadra-logo"
                            else "squadra-ripiego",
                        ),
                ) {
                    // The initial is drawn first and the logo after it, so the letter stays
                    // visible whenever cerchio is null or the image draws nothing. The size is 40%
                    // of grandezza, so 100 gives 40. Locale.ROOT keeps the uppercase result the
                    // same on every device locale.
                    T(
                        squadra.nome.take(1).uppercase(Locale.ROOT),
                        (grandezza * 0.4f).toInt(),
                        Color.White,
                        800,
                    )
                    squadra.cerchio?.let { logo ->
                        Immagine(logo, squadra.nome, 0, true, UsoImmagine.TESSERA)
                    }
                }
            }
            // This is declared after the circle, so the badge sits on top of it, anchored to the
            // top centre of the lato square.
            if (dirette) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .clip(forma(6))
                        .background(Color(0xFFE50914))
                        .padding(
                            horizontal = 10.tv,
                            vertical = 3.tv,
                        )
                        .testTag("campionati-in-diretta"),
                ) {
                    T(
                        "In diretta",
                        16,
                        Color.White,
                        700,
                        maxRighe = 1,
                        maiuscolo = true,
                    )
                }
            }
        }
        // The name sits under the circle on one line, cut with an ellipsis to the lato width.
        T(
            squadra.nome,
            22,
            Color.White,
            700,
            Modifier
                .padding(top = 6.tv)
                .fillMaxWidth(),
            1,
            TextOverflow.Ellipsis,
            TextAlign.Center,
        )
    }
}

@Composable
fun ChipAvatar(
    applicazione: Applicazione,
    titolo: String,
    sottotitolo: String,
    attivo: Boolean,
    fuoco: Boolean,
    modifica: Modifier,
    onClick: () -> Unit,
) {
    // Clickable comes before padding, so the padded area also responds to taps. The border is 4
    // when attivo and 1 otherwise.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifica
            .testTag(if (attivo) "dash-fuoco-AVATAR" else "dash-avatar")
            .clip(forma(40))
            .background(Color(0x33000000))
            .border(
                width = if (attivo) 4.tv else 1.tv,
                color = if (attivo) Colori.oro else Color(0x33FFFFFF),
                shape = forma(40),
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() },
            )
            .padding(start = 8.tv, end = 22.tv, top = 6.tv, bottom = 6.tv),
    ) {
        AvatarTondo(titolo, 56, sottotitolo)
        Column(Modifier.padding(start = 14.tv)) {
            T(sottotitolo, 28, weight = 600, maxRighe = 1, overflow = TextOverflow.Ellipsis)
            // This colour follows fuoco, not attivo, so the button and the chip show focus
            // separately.
            val coloreBottone = if (fuoco) Colori.oro else Color(0xCCFFFFFF)
            // A tap here sets applicazione.aperture.ordine to 0 instead of calling onClick.
            T(
                "Cambia profilo",
                18,
                coloreBottone,
                600,
                modifier = Modifier
                    .padding(top = 2.tv)
                    .testTag(if (fuoco) "dash-fuoco-CAMBIA_PROFILO" else "dash-cambia-profilo")
                    .bordoFuoco(
                        fuoco = fuoco,
                        larghezza = 3.tv,
                        colore = Colori.oro,
                        forma = forma(20),
                    )
                    .clip(forma(20))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            applicazione.aperture.ordine = 0
                        },
                    )
                    .padding(horizontal = 8.tv, vertical = 2.tv),
                maxRighe = 1,
            )
        }
    }
}
