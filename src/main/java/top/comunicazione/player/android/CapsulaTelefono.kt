/*
 * Draws a bottom navigation bar with one equal-width slot per entry in CapsulaTelefono.VOCI and
 * reports taps through a callback. ConCapsula stacks the bar over a screen's content in a Box. It
 * publishes the vertical space the bar takes through LocalSpazioCapsula, so the content can
 * reserve room at its end. SpazioCapsula is the piece lists place last to read that value back as
 * a spacer. Outside ConCapsula the local stays at its default of 0.dp.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import top.comunicazione.player.core.BordiSistema
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Ingresso
import top.comunicazione.player.core.bassoAMano

/**
 * Layout and colour constants for the phone capsule bar.
 */
object CapsulaTelefono {
    val MARGINE_LATI = 16.dp
    val MARGINE_FONDO = BordiSistema.MARGINE_CAPSULA.dp
    val ALTEZZA = 64.dp
    val AVATAR = 32f
    val ICONA = 26f
    val FONDO = Color(0xE0141414)
    val BORDO = Color(0x1AFFFFFF)
    val GRIGIO = Color(0xFF8C8C8C)
    // Fixed-size list in display order. Moving an entry here moves its slot in the bar.
    val VOCI = listOf(HomeStato.Voce.HOME, HomeStato.Voce.DIRETTE, HomeStato.Voce.CERCA, HomeStato.Voce.PROFILO)
    // A 50% radius on every corner gives fully round ends whenever the height is no greater
    // than the width.
    val FORMA = RoundedCornerShape(50)
}

/** Lo spazio riservato dalla barra Home, da lasciare in coda a ogni lista. */
val LocalSpazioCapsula = compositionLocalOf { 0.dp }

/** Chiave di semantica che marca la barra Home. */
val FormaCapsula = SemanticsPropertyKey<Unit>("FormaCapsula")

@Composable
fun CapsulaTelefono(
    app: Applicazione,
    voce: HomeStato.Voce,
    avatar: String,
    nome: String,
    modifier: Modifier,
    suVoce: (HomeStato.Voce) -> Unit,
) {
    // Icon and avatar sizes are divided by this scala and then truncated to Int. For example, a
    // size of 24 with a scala of 1.5 gives 16.
    val scala = LocalScala.current
    // The outer clickable has an empty onClick and no indication. It takes taps that land on the
    // bar's own area, so they never reach the content drawn underneath. The FormaCapsula semantics
    // key and the test tag let tests find the bar.
    Row(
        modifier = modifier
            .padding(start = CapsulaTelefono.MARGINE_LATI, end = CapsulaTelefono.MARGINE_LATI, bottom = CapsulaTelefono.MARGINE_FONDO)
            .fillMaxWidth()
            .height(CapsulaTelefono.ALTEZZA)
            .clip(CapsulaTelefono.FORMA)
            .background(CapsulaTelefono.FONDO)
            .border(1.dp, CapsulaTelefono.BORDO, CapsulaTelefono.FORMA)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            )
            .testTag("home-barra")
            .semantics { this[FormaCapsula] = Unit },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each entry gets weight(1f), so with four entries each slot is a quarter of the bar's
        // width. The active slot is the one equal to voce.
        CapsulaTelefono.VOCI.forEach { v ->
            val attiva = v == voce
            // The colour only reaches the icon branch. For PROFILO, the active state shows only
            // through the underline.
            val colore = if (attiva) Color.White else CapsulaTelefono.GRIGIO
            // A tap calls app.ingresso(TOCCO) before suVoce(v). This also happens when v is already the
            // active entry, so the callback must accept repeated selection.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .testTag("home-barra-${v.name.lowercase()}")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { app.ingresso(Ingresso.TOCCO); suVoce(v) },
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // PROFILO shows the avatar instead of a glyph. The avatar is sized from AVATAR
                // rather than ICONA.
                if (v == HomeStato.Voce.PROFILO) {
                    // Avatar al posto dell'icona.
                    AvatarTondo(
                        avatar,
                        (CapsulaTelefono.AVATAR / scala).toInt(),
                        nome,
                        modifier = Modifier.testTag("capsula-avatar"),
                    )
                } else {
                    Icona(glifoVoce(v), (CapsulaTelefono.ICONA / scala).toInt(), colore)
                }
                // Every slot draws this 18×3 dp underline. Inactive slots draw it transparent, so
                // icons keep the same vertical position whichever entry is active. Only the active
                // slot carries the capsula-attiva tag.
                Box(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .width(18.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(
                            color = if (attiva) Colori.oro else Color.Transparent,
                        )
                        .let { if (attiva) it.testTag("capsula-attiva-${v.name.lowercase()}") else it },
                )
            }
        }
    }
}

/**
 * Una schermata che in fondo ha la barra Home: al contenuto arriva, tramite
 * [LocalSpazioCapsula], lo spazio riservato alla barra così nulla ci finisce sotto.
 *
 * [cambioProfilo] aggiunge la pillola "Cambia profilo" sopra la capsula.
 */
@Composable
fun ConCapsula(
    app: Applicazione,
    voce: HomeStato.Voce,
    avatar: String,
    nome: String,
    suVoce: (HomeStato.Voce) -> Unit,
    cambioProfilo: Boolean = false,
    contenuto: @Composable () -> Unit,
) {
    val mano = bassoAMano()
    // spazio is the distance from the screen's bottom edge to the top of the bar: the bar's
    // height, plus its bottom margin, plus the bassoAMano() offset. For example, values of 64, 12
    // and 20 dp give 96 dp.
    val spazio = CapsulaTelefono.ALTEZZA + CapsulaTelefono.MARGINE_FONDO + mano
    Box(Modifier.fillMaxSize()) {
        // The content is not padded automatically. It only receives spazio and must leave that
        // room itself, for example with SpazioCapsula.
        CompositionLocalProvider(LocalSpazioCapsula provides spazio) {
            contenuto()
        }
        // Because the bar comes after the content in the Box, it is drawn on top of it. The bottom
        // padding of mano lifts the bar by the same offset that spazio already counts.
        CapsulaTelefono(
            app = app,
            voce = voce,
            avatar = avatar,
            nome = nome,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = mano),
            suVoce = suVoce,
        )
        // The bar's top sits exactly spazio above the bottom edge. A bottom padding of spazio +
        // 6.dp therefore leaves the pill 6 dp above the bar.
        if (cambioProfilo) {
            // Pillola oro sopra la capsula, appoggiata a destra.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(
                        start = CapsulaTelefono.MARGINE_LATI,
                        end = CapsulaTelefono.MARGINE_LATI,
                        bottom = spazio + 6.dp,
                    )
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Spazio a sinistra: spinge la pillola nell'ultimo quarto a destra.
                Spacer(Modifier.weight(3f))
                // With a 3:1 weight split, this Box takes the right quarter of the width between
                // the side margins. The pill is centred inside that quarter.
                Box(Modifier.weight(1f).wrapContentWidth(Alignment.CenterHorizontally)) {
                    // The label size is 14 divided by scala, then truncated. Tapping the pill
                    // calls app.ingresso(TOCCO) and then selects PROFILO, the same as tapping the bar's
                    // profile slot.
                    T(
                        "Cambia profilo",
                        (14 / LocalScala.current).toInt(),
                        Colori.oro,
                        700,
                        Modifier
                            .testTag("dash-fuoco-CAMBIA_PROFILO")
                            .clip(RoundedCornerShape(50))
                            .background(CapsulaTelefono.FONDO)
                            .border(2.dp, Colori.oro, RoundedCornerShape(50))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { app.ingresso(Ingresso.TOCCO); suVoce(HomeStato.Voce.PROFILO) },
                            )
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        1,
                    )
                }
            }
        }
    }
}

/** Spazio a piede di lista/griglia: lascia emergere l'ultima riga sotto la capsula, che resta in vista. */
@Composable
fun SpazioCapsula(sopra: Dp = 0.dp) {
    val piede = LocalSpazioCapsula.current
    // When the published space is greater than sopra, the spacer is that space plus 8 dp. For
    // example, 96 dp gives 104 dp. Otherwise sopra is used as it is: with sopra at 120 dp, the
    // height is 120 dp. Outside ConCapsula the space is 0.dp, so the height is just sopra.
    Spacer(Modifier.height(if (piede > sopra) piede + 8.dp else sopra).testTag("spazio-capsula"))
}
