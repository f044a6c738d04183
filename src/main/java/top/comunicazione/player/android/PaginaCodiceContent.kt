/*
 * Lays out the sign-in screen inside a box that fills the window, inset by the safe drawing area
 * on the left, right and top only. The caller provides the sign-in form as a composable slot that
 * takes a Modifier, so this function only decides where it goes, how wide it is and what surrounds
 * it. The status line reads stato on every recomposition and is coloured by ricevuta. The caller
 * owns and writes both of these shared MutableState values. On touch devices the bottom edge also
 * moves up for the on-screen keyboard plus the sottoTastiera gap.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lelegiptv.leleg_iptv.R

// Contenuto della pagina codice: riempie lo schermo rispettando i bordi sicuri
// orizzontali e in alto; sul touch lascia spazio alla tastiera.
@Composable
fun PaginaCodiceContent(
    touch: Boolean,
    sottoTastiera: Dp,
    sopraFreccia: Dp,
    colonnaQrTelefono: @Composable (Modifier) -> Unit,
    colonnaAccesso: @Composable (Modifier) -> Unit,
    stato: MutableState<String>,
    ricevuta: MutableState<Boolean>,
    colonnaQr: @Composable (Modifier, Dp) -> Unit,
) {
    // The bottom safe-drawing inset is left out here on purpose. Otherwise it would stack with the
    // keyboard padding added below on touch devices.
    val base = Modifier
        .fillMaxSize()
        .windowInsetsPadding(
            WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
        )
    // On touch, imePadding reserves the keyboard's height and sottoTastiera adds a fixed gap above
    // it. When the keyboard reports no inset, only the gap remains. Non-touch devices keep the
    // base modifier, so content can reach the bottom edge.
    val ink = if (touch) base.imePadding().padding(bottom = sottoTastiera) else base
    BoxWithConstraints(modifier = ink) {
        // One horizontal margin is shared by the heading, the form and the status text, so all
        // three line up on the same left and right edges.
        val margine = 115.tv
        val linea = Color(0x26FFFFFF)
        val spessore = 2.tv
        // The column's padding comes after verticalScroll. This means the sopraFreccia offset and
        // the vertical padding scroll away with the content instead of staying fixed on screen.
        if (true) {
            // Colonna unica scorrevole: intestazione, accesso e testo di stato.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("codice-solo-accesso")
                    .verticalScroll(ricordaScorrimento())
                    .padding(top = sopraFreccia)
                    .padding(vertical = 40.tv),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The logo and the title share a single Box. The logo is pinned to the start, and
                // the title is centred on the full padded width rather than on the space beside
                // the logo. The logo's height is fixed, and its width follows the image's own
                // aspect ratio.
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = margine)) {
                    Image(
                        painter = painterResource(R.drawable.logo),
                        contentDescription = "Logo",
                        modifier = Modifier.align(Alignment.CenterStart).height(80.tv),
                    )
                    T(
                        testo = "Accedi al tuo account",
                        dimensioneVw = 52,
                        colore = Color.White,
                        peso = 700,
                        modifier = Modifier.align(Alignment.Center),
                        maxRighe = 1,
                    )
                }
                // Modifier order matters here. The margins are applied first, then the width is
                // capped at 600dp, and fillMaxWidth grows up to that cap. The column's
                // CenterHorizontally then centres the result. For example, with 900dp left after
                // the margins the form is 600dp wide and centred, while with 500dp left it takes
                // the full 500dp.
                colonnaAccesso(
                    Modifier
                        .padding(horizontal = margine)
                        .padding(top = 24.tv)
                        .widthIn(max = 600.dp)
                        .fillMaxWidth()
                )
                // The status line is hidden only while stato exactly equals the waiting text,
                // which uses the single ellipsis character. Any other value is shown, including a
                // version written with three separate dots.
                if (stato.value != "In attesa\u2026") {
                    // The text is light blue once ricevuta is true and grey otherwise. It is
                    // centred and limited to two lines, so longer messages do not push the form
                    // further up the screen.
                    T(
                        testo = stato.value,
                        dimensioneVw = 22,
                        colore = if (ricevuta.value) Color(0xFF45C7F1) else Color(0xFFBABABA),
                        modifier = Modifier
                            .padding(horizontal = margine)
                            .padding(top = 12.tv)
                            .testTag("codice-stato"),
                        maxRighe = 2,
                        allineamento = TextAlign.Center,
                    )
                }
            }
        } else {
            // Layout affiancato: QR a sinistra, separatore, accesso a destra.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("codice-affiancate")
                    .padding(vertical = 0.05f.vh),
            ) {
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = margine)) {
                    Image(
                        painter = painterResource(R.drawable.logo),
                        contentDescription = "Logo",
                        modifier = Modifier.align(Alignment.CenterStart).height(80.tv),
                    )
                    T(
                        testo = "Accedi con utente e password",
                        dimensioneVw = 52,
                        colore = Color.White,
                        peso = 700,
                        modifier = Modifier.align(Alignment.Center),
                        maxRighe = 1,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)
                        .padding(horizontal = margine)
                        .padding(top = 36.tv),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        colonnaQr(Modifier, 440.tv)
                    }
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 48.tv)
                            .width(spessore)
                            .fillMaxHeight()
                            .background(linea, RectangleShape)
                    )
                    Box(modifier = Modifier.weight(1f)) {
                        colonnaAccesso(Modifier.widthIn(max = 640.tv))
                    }
                }
            }
        }
    }
}
