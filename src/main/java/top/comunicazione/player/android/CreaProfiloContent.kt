/*
 * Draws the profile-creation screen for the current step of a ProceduraProfilo, picking one of
 * three layouts from the input mode and the screen size. The class is built with the procedure
 * state, the current field values and the callbacks, and its composable invoke() passes them down
 * to the child composables. Non-touch screens and tablets show the STILE step as a wide
 * style-picker card. Tablets show every other step as a form column beside an avatar column.
 * Phones and non-touch screens show other steps as a single form column, and non-touch screens add
 * an avatar on the right.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import kotlin.math.min
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.ProceduraProfilo.Passo

/**
 * Holds no state of its own: every value and callback comes in through the constructor, so a new
 * instance with fresh values is needed for the screen to reflect changes.
 */
internal class CreaProfiloContent(
    private val touch: Boolean,
    private val st: ProceduraProfilo,
    private val indietro: () -> Unit,
    private val suScelta: (Int) -> Unit,
    private val nome: String,
    private val inCorso: Boolean,
    private val apriNome: Int,
    private val suTasto: (Int, Int) -> Unit,
    private val suNome: (String) -> Unit,
    private val suAvanti: () -> Unit,
    private val suPin: (Boolean) -> Unit,
    private val noDisponibile: Boolean,
    private val avatar: String,
) {
    @Composable
    operator fun invoke() {
        // Screen width and height are read in dp from the current Configuration, so this layout is
        // chosen again when the configuration changes, such as on rotation.
        val config = LocalConfiguration.current
        val w = config.screenWidthDp
        val h = config.screenHeightDp
        // A tablet here needs touch input, landscape orientation (width strictly greater than
        // height) and Ordine.larghezza of at least 1000; a square screen never counts as a tablet.
        val tablet = touch && w > h && Ordine.larghezza(w, h) >= 1000f
        val oro = Color(4289967027L)
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.radialGradient(
                            listOf(
                                Color(4279131230L),
                                Color(4278659371L),
                                Color(4279505940L),
                            ),
                            radius = 1700f,
                        ),
                    ).testTag("nuovo-moderno-" + (st.passo.ordinal + 1)),
            contentAlignment = Alignment.Companion.TopStart,
        ) {
            // On a touch phone the STILE step does not use this card and falls through to the
            // single-column form below.
            val stileFull = st.passo == Passo.STILE && (!touch || tablet)
            // The corner back button is shown only on tablets and never on the NOME step.
            if (tablet && st.passo != ProceduraProfilo.Passo.NOME) {
                TastoIndietroTelefono(
                    Modifier
                        .align(Alignment.Companion.TopStart)
                        .padding(
                            start = TastoIndietroTelefono.margine(),
                            top = TastoIndietroTelefono.margine(),
                        ),
                    "nuovo-indietro",
                    remember(indietro) { { indietro() } },
                )
            }
            if (stileFull) {
                val cardW =
                    if (touch) min(1500f, Ordine.larghezza(w, h) - 80f) else 1640f
                Column(
                    modifier =
                        Modifier
                            .align(Alignment.Companion.TopCenter)
                            .fillMaxHeight()
                            .width(cardW.toInt().tv)
                            .padding(
                                top = (if (touch) 84 else 90).tv,
                                bottom = (if (touch) 24 else 50).tv,
                            ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Companion.Start,
                ) {
                    IntestazionePasso(touch, st, oro, !touch, indietro)
                    val titoloStileRem = if (touch) 40 else 50
                    T(
                        "Scegli lo stile",
                        titoloStileRem,
                        Color.Companion.White,
                        800,
                        Modifier.padding(top = 8.tv, bottom = 26.tv),
                        2,
                    )
                    SceltaStileTre(
                        touch,
                        if (touch) null else st.scelta,
                        true,
                        suScelta,
                        Modifier.weight(1f, fill = false),
                    )
                    RigaPrimoAdulto(touch, st)
                }
            } else {
                if (tablet) {
                    val w0 = Ordine.larghezza(w, h)
                    val gap = 56
                    // Subtracts 80 of outer margin and the gap between the two columns from the
                    // width.
                    val avail = w0 - 80f - gap
                    val avW = avail / 2f
                    // Worked example: with width 1280, avail = 1144 and avW = 572, so the avatar
                    // column is 360 and the form gets min(620, 784) = 620. At the tablet minimum
                    // of 1000, avail = 864 and the form gets min(620, 504) = 504.
                    val fW = min(620f, avail - min(360f, avW))
                    Row(
                        modifier =
                            Modifier
                                .align(Alignment.Companion.TopCenter)
                                .fillMaxHeight()
                                .padding(top = 84.tv, bottom = 30.tv),
                        horizontalArrangement = Arrangement.spacedBy(gap.tv),
                        verticalAlignment = Alignment.Companion.Top,
                    ) {
                        Column(
                            modifier =
                                Modifier
                                    .width(fW.tv)
                                    .fillMaxHeight()
                                    .verticalScroll(ricordaScorrimento()),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Companion.Start,
                        ) {
                            // Here noAvatar is false, unlike in the single-column branch, even
                            // though AvatarAccanto is also drawn beside the form.
                            ModuloCrea(
                                touch,
                                st,
                                nome,
                                inCorso,
                                apriNome,
                                suTasto,
                                suNome,
                                suAvanti,
                                suScelta,
                                suPin,
                                indietro,
                                oro,
                                noAvatar = false,
                                noDisponibile = noDisponibile,
                            )
                        }
                        // Uses the same min(360, avW) as the form-width calculation, so the two
                        // columns and the gap add up to avail.
                        Column(
                            modifier = Modifier.width(min(360f, avW).tv).fillMaxHeight(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Companion.CenterHorizontally,
                        ) { AvatarAccanto(st, nome, avatar, oro) }
                    }
                } else {
                    // Touch phones center the form column, while non-touch screens anchor it to
                    // the left with a wide start padding.
                    val boxAlign =
                        if (touch) Alignment.Companion.TopCenter else Alignment.Companion.TopStart
                    Column(
                        modifier =
                            Modifier
                                .align(boxAlign)
                                .padding(
                                    start = (if (touch) 28 else 140).tv,
                                    end = (if (touch) 28 else 0).tv,
                                    top = (if (touch) 60 else 100).tv,
                                ).width((if (touch) 664 else 760).tv)
                                .let {
                                    // Only touch phones get a scrollable form; the non-touch
                                    // column keeps its natural height.
                                    if (touch) {
                                        it.verticalScroll(
                                            ricordaScorrimento(),
                                        )
                                    } else {
                                        it
                                    }
                                },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Companion.Start,
                    ) {
                        ModuloCrea(
                            touch,
                            st,
                            nome,
                            inCorso,
                            apriNome,
                            suTasto,
                            suNome,
                            suAvanti,
                            suScelta,
                            suPin,
                            indietro,
                            oro,
                            noAvatar = true,
                            noDisponibile = noDisponibile,
                        )
                    }
                    // On non-touch screens the avatar is drawn at the vertical center of the right
                    // edge, separately from the left-anchored form.
                    if (!touch) {
                        Column(
                            modifier = Modifier.align(Alignment.Companion.CenterEnd).padding(end = 150.tv),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Companion.CenterHorizontally,
                        ) { AvatarAccanto(st, nome, avatar, oro) }
                    }
                }
            }
        }
    }
}
