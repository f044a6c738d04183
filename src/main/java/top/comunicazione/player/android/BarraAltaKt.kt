/*
 * Draws a top bar with a logo and a horizontally scrolling row of clickable pills, and lays it
 * over full-screen content. ConBarraAlta puts the content first in a Box and the bar second, so
 * the bar paints on top. It also publishes through LocalSpazioBarra the height the bar covers, so
 * the content can keep clear of it. Tapping a pill logs the tap through app.azione and then calls
 * suVoce. The privacy pill alone takes its text, icon colour and extra test tag from
 * PillolaPrivacy.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.lelegiptv.leleg_iptv.R

import top.comunicazione.player.android.BarraAlta.Id
import top.comunicazione.player.core.altoAMano

/** Spazio occupato in alto dalla barra (altezza della barra più il bordo di sistema). */
val LocalSpazioBarra = compositionLocalOf { 0.dp }
/**
 * Semantics key that the bar row sets to 1F, exposing that value in the semantics tree.
 */
val AlphaBarra = SemanticsPropertyKey<Float>("AlphaBarra")

/** Barra in alto con il logo e le pillole delle voci. */
@Composable
fun BarraAlta(
    app: Applicazione,
    list: List<BarraAlta.Voce>,
    top: Dp,
    modifier: Modifier,
    suVoce: (BarraAlta.Voce) -> Unit,
) {
    val scala = LocalScala.current

    // The background comes before the top padding, so it fills the padded strip too. Height is
    // applied inside the padding, so the row is top + ALTEZZA tall, which matches what
    // ConBarraAlta publishes.
    Row(
        modifier.fillMaxWidth().background(BarraAlta.FONDO)
            .padding(top = top)
            .height(BarraAlta.ALTEZZA).testTag("barra-alta")
            .semantics { this[AlphaBarra] = 1F },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(R.drawable.logo), contentDescription = "Logo",
            modifier = Modifier.padding(start = BarraAlta.MARGINE).height(BarraAlta.LOGO)
                .testTag("barra-alta-logo")
        )
        val ctrl = ricordaLista("barra-alta", 0, 0)
        LazyRow(
            modifier = Modifier.weight(1f).padding(start = 12.dp)
                .testTag("barra-alta-pillole"), state = ctrl,
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Lazy-list keys must be unique, so each id may appear at most once in list. For
            // example, with [A, SCARICATI, B, PRIVACY, C], B at index 2 gets shortcut 2 - 1 = 1
            // and C at index 4 gets 4 - 2 = 2.
            itemsIndexed(list, key = { _, s -> s.id }) { i, s ->
                // Scaricati e privacy hanno un nome fisso; le altre voci la posizione senza contarli.
                val scorciatoia = if (s.id == Id.SCARICATI)
                    "scaricati" else if (s.id == Id.PRIVACY)
                    "privacy" else i - (list.take(i)
                    .count { it.id in setOf(Id.SCARICATI, Id.PRIVACY) })
                // Only the privacy pill has a state, derived from app.privacy. Every other pill
                // gets null and keeps its own title and white icon.
                val stato = if (s.id == Id.PRIVACY) {
                    app.privacyScelta
                    PillolaPrivacy.stato(app.privacy)
                } else null
                Row(
                    Modifier.height(BarraAlta.PILLOLA * LocalScalaTesto.current).clip(forma(30))
                        .background(BarraAlta.PILLOLA_FONDO).testTag("home-sezione-$scorciatoia")
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) {
                            // The tap is logged with the id name in lowercase before suVoce runs.
                            app.azione("barra", s.id.name.lowercase()); suVoce(s)
                        }.padding(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Icon and text sizes are divided by the scale and truncated. For example,
                    // with a scale of 2 the icon becomes 16 / 2 = 8 and the text 15 / 2 = 7.5,
                    // which truncates to 7.
                    Icona(
                        s.glifo, (16 / scala).toInt(),
                        if (stato != null && stato != StatoPillola.DIRETTO) Colori.oro else Color.White)
                    // The privacy pill shows the text for its state instead of the voce's title.
                    T(
                        stato?.let { PillolaPrivacy.testo(it) } ?: s.titolo,
                        (15 / scala).toInt(), Color.White, 600, Modifier.padding(start = 8.dp)
                            .let { m ->
                                stato?.let {
                                    // This extra tag names the privacy state, so it is added only
                                    // when stato is non-null.
                                    m.testTag("barra-privacy-${it.name.lowercase()}")
                                } ?: m
                            },
                        1,
                    )
                }
            }
        }
    }
}

/** Contenuto a tutto schermo con la barra in alto sopra; senza voci solo il contenuto. */
@Composable
fun ConBarraAlta(
    app: Applicazione,
    list: List<BarraAlta.Voce>,
    suVoce: (BarraAlta.Voce) -> Unit,
    content: @Composable (Modifier) -> Unit,
) {
    // With no voci, no bar is drawn and LocalSpazioBarra is not provided here, so the content sees
    // whatever value is in effect above.
    if (list.isEmpty()) {
        content(Modifier.fillMaxSize()); return
    }
    val altoAMano = altoAMano()
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // This is the space the bar covers, for example 56dp + 24dp = 80dp. It uses the same
        // altoAMano value that is passed below as the bar's top padding.
        val alphaAvviso = BarraAlta.ALTEZZA + altoAMano
        CompositionLocalProvider(LocalSpazioBarra provides alphaAvviso) { content(Modifier.fillMaxSize()) }
        // The bar is declared after the content, so the Box draws it over the content, aligned to
        // the top centre.
        BarraAlta(
            app, list, altoAMano, Modifier.align(Alignment.TopCenter), suVoce,
        )
    }
}
