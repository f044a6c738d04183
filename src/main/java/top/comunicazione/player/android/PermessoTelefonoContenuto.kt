/*
 * Lays out a prompt asking the user to allow installing unknown apps: a logo, a title, a card with
 * the explanation and two actions, then a note about being asked again later. The whole block is
 * centred in a scrolling column at least as tall as the available space, so short content sits
 * mid-screen and tall content scrolls. The verticale flag only changes how the two buttons are
 * arranged, and the focus requester and both callbacks are handed straight to the buttons.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.lelegiptv.leleg_iptv.R

/**
 * Contenuto scrollabile del Permesso Telefono.
 */
private class PermessoTelefonoContenuto(
    private val verticale: Boolean,
    private val requester: FocusRequester,
    private val consenti: () -> Unit,
    private val piuTardi: () -> Unit,
) {

    /**
     * The scope is taken as a parameter so maxHeight can be read and used as the minimum height of
     * the scrolled column.
     */
    @Composable operator fun invoke(scope: BoxWithConstraintsScope) {
        val maxH = scope.maxHeight
        // heightIn comes after verticalScroll so the minimum applies to the scrolled content;
        // without it the column would wrap its children and Arrangement.Center would have no spare
        // room, leaving everything at the top.
        Column(
            Modifier.fillMaxWidth()
                .verticalScroll(ricordaScorrimento())
                .heightIn(min = maxH)
                .padding(horizontal = 16.dp, vertical = 16f.tv),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // Caps the content at 600dp wide so that on large screens the card and text stay a
            // readable column, centred by the outer Column.
            Column(
                Modifier.widthIn(max = 600.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {

                // Logo in cima
                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = "Logo", modifier = Modifier.height(80f.tv),
                )

                T(
                    text = "Aggiornamenti dall'app",
                    fontSize = 34f,
                    fontWeight = 600,
                    modifier = Modifier.padding(top = 16f.tv, bottom = 20f.tv),
                    textAlign = TextAlign.Center,
                )

                // Card con testo e le due azioni
                Column(
                    Modifier.fillMaxWidth()
                        .clip(forma(15))
                        .background(Color(0x6B040404L))
                        .padding(horizontal = 24f.tv, vertical = 24f.tv),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // fillMaxWidth lets TextAlign.Center centre the paragraph across the whole
                    // card, even though the card aligns its children to the start.
                    T(
                        text = "Per ricevere gli aggiornamenti direttamente dall'app serve il permesso \"Installa app sconosciute\" per questa app. Con Consenti si apre la schermata di sistema: attiva l'interruttore e torna qui.",
                        fontSize = 26f, textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(bottom = 24f.tv),
                    )

                    // Altezza minima comune ai due pulsanti
                    val azioneModifier = Modifier.heightIn(min = 48.dp)

                    // The stacked layout gives each button the full card width, while the
                    // side-by-side layout shares that width between them.
                    if (verticale) {
                        Column(
                            Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(30f.tv),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Only Consenti receives the focus requester, so focus requested from
                            // outside lands on the allow action. Both branches use the same test
                            // tags, so tests find the buttons in either arrangement.
                            Pulsante(
                                "Consenti", focusRequester = requester, abilitato = true,
                                modificatore = azioneModifier.fillMaxWidth()
                                    .testTag("permesso-consenti"), azione = consenti,
                            )
                            Pulsante(
                                "Più tardi", abilitato = true,
                                modificatore = azioneModifier.fillMaxWidth()
                                    .testTag("permesso-piu-tardi"), azione = piuTardi,
                            )
                        }
                    } else {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(30f.tv),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // weight(1f) on both buttons splits the row width left after the
                            // spacing equally between them.
                            Pulsante(
                                "Consenti", focusRequester = requester, abilitato = true,
                                modificatore = azioneModifier.weight(1f)
                                    .testTag("permesso-consenti"), azione = consenti,
                            )
                            Pulsante(
                                "Più tardi", abilitato = true,
                                modificatore = azioneModifier.weight(1f)
                                    .testTag("permesso-piu-tardi"), azione = piuTardi,
                            )
                        }
                    }
                }

                // The reminder sits below the card and outside it, in grey.
                T(
                    text = "Se rimandi, te lo chiederemo al primo aggiornamento.", fontSize = 22f, color = Colori.grigio,
                    modifier = Modifier.padding(top = 16f.tv),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }

}
