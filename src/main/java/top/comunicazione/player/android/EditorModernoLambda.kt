/*
 * Draws a profile-editing screen in Compose and picks one of three layouts from the input mode and
 * the screen's shape. An instance holds the entries, the avatar, the name and the save state, and
 * its invoke builds the UI on each composition. Touch screens in landscape that are wide enough
 * after scaling go to EditorOrizzontale. Other touch screens get a scrolling list of cards with a
 * back button, and non-touch screens get a fixed-width list on the left with a large avatar on the
 * right.
 */
package top.comunicazione.player.android

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import java.util.Locale

/**
 * All state comes in through the constructor and is only read here. primo is a focus requester
 * that goes to the first row of the non-touch list only, and inCorso controls whether the saving
 * spinner is shown.
 */
class EditorModernoLambda(
    val voci: ArrayList<VoceEditor>,
    val avatar: String,
    val touch: Boolean,
    val app: Applicazione,
    val nome: String,
    val inCorso: Boolean,
    val primo: FocusRequester?,
) {

    /**
     * As an operator function, invoke lets callers use an instance as if it were a composable
     * function.
     */
    @Composable
    operator fun invoke() {
        val localOnBackPressedDispatcherOwner: OnBackPressedDispatcherOwner? = LocalOnBackPressedDispatcherOwner.current
        var backPressedDispatcher: OnBackPressedDispatcher? = null
        if (localOnBackPressedDispatcherOwner != null) {
            // The owner must be a ComponentActivity, because the cast throws for any other type.
            // When no owner is provided, the dispatcher stays null.
            backPressedDispatcher = (localOnBackPressedDispatcherOwner as ComponentActivity).onBackPressedDispatcher
        }
        val contesto = LocalContext.current
        // Because the remember is keyed on avatar, the background colour is worked out again only
        // when the avatar string changes.
        val coloreSfondo = remember(avatar) { ColoreAvatar.di(contesto, avatar) }
        val configuration = LocalConfiguration.current
        Box(Modifier.fillMaxSize().drawBehind(ProfiliModernoLambda20(coloreSfondo, true)).testTag("editor-moderno")) {
            val screenWidthDp = configuration.screenWidthDp
            val screenHeightDp = configuration.screenHeightDp
            // Width scaled to a 720dp short side; touch screens in landscape from 1000 up get the wide layout.
            val orizzontale: Boolean = if (touch && screenWidthDp > screenHeightDp) {
                // The short side is clamped to at least 1 so the division can't be by zero. For
                // example, 960x600 scales to 960*720/600 = 1152, which gets the wide layout.
                // 800x600 scales to 960, which does not.
                val min = Math.min(screenWidthDp, screenHeightDp)
                screenWidthDp * 720.0f / (if (min < 1) 1 else min) >= 1000.0f
            } else {
                false
            }
            if (orizzontale) {
                // This repeats the same scaled width and passes it to EditorOrizzontale, so the
                // threshold test and the layout both use the same figure.
                val screenWidthDp1 = configuration.screenWidthDp
                val min = Math.min(screenWidthDp1, configuration.screenHeightDp)
                EditorOrizzontale(app, avatar, nome, voci, inCorso, screenWidthDp1 * 720.0f / (if (min < 1) 1 else min))
            } else if (touch) {
                Column(
                    Modifier.fillMaxSize().sopraLaTastiera().verticalScroll(ricordaScorrimento())
                        .padding(start = 28.tv, top = 60.tv, end = 28.tv, bottom = 40.tv),
                ) {
                    // The Column's start and top padding of 28 and 60 is subtracted here, so the
                    // back button sits at margine() from the screen edge instead of from the
                    // padded content.
                    val modifierOffset = Modifier.offset(TastoIndietroTelefono.margine() - 28.tv, TastoIndietroTelefono.margine() - 60.tv)
                    // Keying on app and the dispatcher means the back handler is rebuilt only when
                    // either of them changes.
                    val indietro = remember(app, backPressedDispatcher) { ProfiliModernoLambda21(app, backPressedDispatcher, 1) }
                    TastoIndietroTelefono(modifierOffset, "editor-indietro") { indietro() }
                    T("Modifica il tuo profilo", 50, Color.White, 800, Modifier.padding(top = 20.tv))
                    T("Le impostazioni valgono solo per questo profilo.", 22, GRIGIO, modifier = Modifier.padding(top = 8.tv, bottom = 26.tv))
                    for (voce: VoceEditor in voci) {
                        // Each card gets a top gap, and it also gets a test tag when the entry has
                        // one.
                        var fillMaxWidth: Modifier = Modifier.padding(top = 16.tv).fillMaxWidth()
                        val testTag2 = voce.tag
                        if (testTag2 != null) {
                            fillMaxWidth = fillMaxWidth.testTag(testTag2)
                        }
                        // Passing this source to clickable with null indication gives the card
                        // click no visual press effect.
                        val interazione = remember { MutableInteractionSource() }
                        val click = remember(voce) { ProfiliModernoLambda17(voce, 3) }
                        val tag = voce.tag
                        // Only the avatar entry is centred, and it shows the round avatar in place
                        // of any value text.
                        val alignment: Alignment.Horizontal = if (tag == "editor-avatar") Alignment.CenterHorizontally else Alignment.Start
                        Column(
                            fillMaxWidth.clip(forma(20)).background(Color(0x22FFFFFF))
                                .clickable(interazione, null) { click() }.padding(24.tv),
                            horizontalAlignment = alignment,
                        ) {
                            val etichetta = voce.etichetta.uppercase(Locale.ROOT)
                            // The label is uppercased with Locale.ROOT, so the result does not
                            // depend on the device language. The delete entry alone is coloured
                            // red.
                            T(etichetta, 20, if (tag == "editor-elimina") ROSSO_ELIMINA else GRIGIO, 700)
                            if (tag == "editor-avatar") {
                                AvatarTondo(avatar, 240, nome)
                            } else {
                                var descrizione = voce.descrizione
                                val siNo = voce.siNo
                                // When siNo is set, the card shows a yes/no choice and ignores
                                // inLinea and valore. A missing description becomes an empty
                                // string.
                                if (siNo != null) {
                                    if (descrizione == null) {
                                        descrizione = ""
                                    }
                                    val tagScelta = tag + "-scelta"
                                    val scelta = remember(voce) { ProfiliModernoLambda18(voce, 2) }
                                    SceltaSiNo(descrizione, siNo, false, tagScelta, Modifier.padding(top = 8.tv), null, GRIGIO, 22, false, "S\u00ec", "No", false) { scelta(it) }
                                } else {
                                    val inLinea = voce.inLinea
                                    // When inLinea is set, it replaces both the description and
                                    // the value text on touch cards.
                                    if (inLinea != null) {
                                        inLinea()
                                    } else {
                                        if (descrizione != null) {
                                            T(descrizione, 20, GRIGIO, righe = 2)
                                        }
                                        var valore = voce.valore
                                        // An empty value is shown as an ellipsis, so the card
                                        // never has a blank value line.
                                        if (valore.length == 0) {
                                            valore = "\u2026"
                                        }
                                        T(valore, 30, Color.White, 700, Modifier.padding(top = 8.tv))
                                    }
                                }
                            }
                        }
                    }
                    // The spinner comes after all the cards and appears only while inCorso is
                    // true.
                    if (inCorso) {
                        val oro = Colori.oro
                        CircularProgressIndicator(Modifier.padding(top = 20.tv).size(30.tv).testTag("editor-salvo"), oro)
                    }
                }
            } else {
                // On non-touch screens, the list is indented 140 and fixed at 820 wide. The bottom
                // padding goes after verticalScroll, so it becomes part of the scrolled content.
                Column(
                    Modifier.padding(start = 140.tv, top = 100.tv).width(820.tv).fillMaxSize()
                        .verticalScroll(ricordaScorrimento()).padding(bottom = 80.tv),
                ) {
                    T("Modifica il tuo profilo", 54, Color.White, 800, righe = 1, overflow = TextOverflow.Ellipsis)
                    T("Le impostazioni valgono solo per questo profilo.", 22, GRIGIO, modifier = Modifier.padding(top = 8.tv, bottom = 30.tv))
                    for ((index, voce) in voci.withIndex()) {
                        // Only index 0 gets primo, so just the first row can receive that focus
                        // request.
                        RigaModerno(voce, if (index == 0) primo else null)
                        // In this layout, inLinea is drawn below its row rather than replacing the
                        // row's content.
                        val inLinea = voce.inLinea
                        if (inLinea != null) {
                            inLinea()
                        }
                    }
                }
                // This avatar column is aligned to the right-centre of the Box, and the list
                // column on the left is laid out independently of it.
                Column(
                    Modifier.align(Alignment.CenterEnd).padding(end = 160.tv),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AvatarTondo(avatar, 420, nome)
                    // A blank name is shown as an ellipsis, and a long name is cut to two lines
                    // with an ellipsis.
                    T(if (nome.isBlank()) "\u2026" else nome, 34, Color.White, 700, Modifier.padding(top = 20.tv), 2, TextOverflow.Ellipsis)
                    if (inCorso) {
                        val oro = Colori.oro
                        CircularProgressIndicator(Modifier.padding(top = 20.tv).size(30.tv).testTag("editor-salvo"), oro)
                    }
                }
            }
        }
    }
}
