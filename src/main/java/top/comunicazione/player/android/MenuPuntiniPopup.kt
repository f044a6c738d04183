/*
 * Shows the three-dots menu as a popup placed at a fixed offset from the left or right edge of the
 * window, whatever the anchor. The popup is never taller than the screen space below its top
 * offset, and its content scrolls. Picking an entry calls suVoce with that entry's index and then
 * closes the popup.
 */
package top.comunicazione.player.android

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import top.comunicazione.player.core.MenuTelecomando

// Menu a comparsa dei puntini, posto a sinistra o a destra secondo la
// PosizioneMenu e alto al massimo quanto lo spazio sotto di esso.
@Composable
internal fun MenuPuntiniPopup(posizione: PosizioneMenu, fuoco: (() -> Int?)?,
                              touch: Boolean, menu: MenuTelecomando?, chiudi: () -> Unit,
                              conf: Configuration, intestazione: String?, voci: List<VoceMenu>,
                              suVoce: (Int) -> Unit) {
    val density = LocalDensity.current
    val lato = with(density) { posizione.lato.tv.roundToPx() }
    // In touch mode the top offset comes from sopraTouch instead of sopra.
    val sopra = with(density) { (if (touch) posizione.sopraTouch else posizione.sopra).tv.roundToPx() }
    // Keyed on the pixel values, so the provider is rebuilt only when the placement or the density
    // changes.
    val dove = remember(posizione, lato, sopra) {
        object : PopupPositionProvider {
            /**
             * anchorBounds is ignored. With a window 1920 px wide, lato 40 and content 500 px
             * wide, the right-side placement gives x = 1920 - 40 - 500 = 1380.
             */
            override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize,
                                           layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset =
                IntOffset(if (posizione.aSinistra) lato else windowSize.width - lato - popupContentSize.width, sopra)
        }
    }
    // With no caller supplier, the focus index is 0 when using the remote with a menu, and null in
    // touch mode or when there is no menu.
    val qualeFuoco = fuoco ?: remember(touch, menu) { { if (touch || menu == null) null else 0 } }
    // Back presses do not dismiss the popup; other dismiss requests call chiudi.
    Popup(dove, chiudi, PopupProperties(dismissOnBackPress = false)) {
        // sopra is in pixels, so screen height is converted to pixels, reduced by sopra, then
        // converted back to dp and reduced by a further margin.
        val altezzaMax = with(density) { (conf.screenHeightDp.dp.toPx() - sopra).toDp() } - 16.tv
        Column(
            Modifier
                .width(460.tv)
                .heightIn(max = altezzaMax)
                .clip(forma(12))
                .background(Color(0xF2161B22), RectangleShape)
                .border(1.tv, Color(0x33FFFFFF), forma(12))
                .verticalScroll(ricordaScorrimento())
                .padding(vertical = 8.tv)
        ) {
            // The title row appears only when a header string is given.
            if (intestazione != null) {
                Row(Modifier.padding(22.tv, 8.tv), verticalAlignment = Alignment.CenterVertically) {
                    T("Lista".uppercase(), 15, Color(0x99FFFFFF), 600, Modifier.padding(end = 8.tv))
                    T(intestazione, 18, Color(0xCCFFFFFF), maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            voci.forEachIndexed { i, voce ->
                VoceMenuPuntini(voce, i, qualeFuoco, menu, remember(suVoce, i, chiudi, voce) {
                    {
                        suVoce(i)
                        // Closing comes after suVoce, so the selection is handled before the popup
                        // goes away.
                        chiudi()
                    }
                })
            }
        }
    }
}
