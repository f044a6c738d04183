/*
 * Draws one column of the most-searched row, either as a 2:3 TesseraModerno or, when live, as a
 * 16:9 channel box with the name drawn over the image. It reports its state through fuoco, and
 * taps go to suTap with the title and its index. Without touch, two RigaPiuCercatiRefLambda
 * instances keep this column's horizontal centre in centri: one records the centre each time the
 * column is laid out, and one removes it when the column leaves composition. TrovaColonnaVicina
 * then reads those centres to move between rows.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/** L'altezza (in unità tv) di una tessera di [forma], come la misura TesseraModerno. */
internal fun alta(forma: TessereModerno.Forma, compatta: Boolean): Int =
    if (forma == TessereModerno.Forma.LARGA_16_9) (if (compatta) 300 else 330) * 9 / 16 else (if (compatta) 200 else 230) * 3 / 2

/** Contenuto di una colonna della riga dei più cercati. */
class PiuCercatiItemContent(
    val items: List<Titolo>,
    val rigaAFuoco: Boolean,
    val stato: HomeStato,
    val i: Int,
    val touch: Boolean,
    val r: RigheHome.Riga,
    val centri: RighePiuCercati.Centri,
    val live: Boolean,
    val suTap: (Titolo, Int) -> Unit,
    val largaCanale: Int,
) {

    /**
     * The suppression covers the casts of RigaPiuCercatiRefLambda, typed (Any?) -> Any, to the
     * function types that DisposableEffect and onGloballyPositioned expect.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(indice: Int) {
        val titolo = items[indice]
        // Focus needs both conditions: the row is focused and the column stored for row i equals
        // this index.
        val fuoco = rigaAFuoco && stato.colonna(i) == indice

        // Senza touch i centri delle colonne servono alla navigazione fra righe
        if (!touch) {
            // Remembered per centri, r and indice, so recompositions reuse the same object. Tipo 0
            // returns a RigaPiuCercatiDispose, so the centre is removed when the column leaves or
            // when r.id or indice changes.
            val effetto = remember(centri, r, indice) { RigaPiuCercatiRefLambda(centri, r, indice, 0) }
            DisposableEffect(r.id, indice, effetto as DisposableEffectScope.() -> DisposableEffectResult)
        }

        val canaleBox = if (touch) {
            Modifier
        } else {
            // Tipo 1 writes the centre on every global layout pass, or removes it when the column
            // has zero visible width.
            val posizione = remember(centri, r, indice) { RigaPiuCercatiRefLambda(centri, r, indice, 1) }
            Modifier.onGloballyPositioned(posizione as (LayoutCoordinates) -> Unit)
        }

        // The non-live branch passes canaleBox as the modifier so the centre tracking also applies
        // to the tile, and the last lambda forwards taps to suTap.
        if (!live) {
            TesseraModerno(
                titolo,
                TessereModerno.Forma.ALTA_2_3,
                fuoco,
                false,
                touch,
                canaleBox,
                null,
                null,
                true,
                null,
                null,
                null,
                null,
                { suTap(titolo, indice) },
            )
        } else {
            // Kept across recompositions for the clickable below. indication = null means no
            // visual press feedback is drawn.
            val interazione = remember { MutableInteractionSource() }
            // The height comes from alta: with touch it is 300*9/16 = 168 in integer math, without
            // it 330*9/16 = 185. The zIndex of 1 lets the focused, 1.08-scaled box draw over its
            // neighbours. clip and background come after anello in the chain.
            Box(
                modifier = canaleBox
                    .width(largaCanale.tv)
                    .height(alta(TessereModerno.Forma.LARGA_16_9, touch).tv)
                    .zoomFuoco(1.08f, fuoco)
                    .zIndexDelFuoco(if (fuoco) 1.0f else 0.0f)
                    .testTag(if (fuoco) "home-fuoco-titolo" else "home-titolo")
                    .semantics { contentDescription = titolo.nome }
                    .anello(fuoco, 10)
                    .clip(forma(10))
                    .background(Color.Black)
                    .clickable(
                        interactionSource = interazione,
                        indication = null,
                        onClick = { suTap(titolo, indice) },
                    ),
            ) {
                Box(modifier = Modifier.fillMaxSize().testTag("piu-cercati-canale")) {
                    // Shows titolo.locandina, with titolo.nome as the second argument and
                    // R.drawable.segnaposto_cerca as the drawable.
                    Immagine(titolo.locandina, titolo.nome, R.drawable.segnaposto_cerca, true)
                }
                // The name sits on a bottom strip across the full width. The 0xB3 alpha makes the
                // strip about 70% opaque black, and the text is cut to one line with an ellipsis.
                T(
                    titolo.nome,
                    20,
                    peso = 600,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(Color(0xB3000000))
                        .padding(horizontal = 10.tv, vertical = 4.tv),
                    maxRighe = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
