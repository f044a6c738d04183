/*
 * Composes one element of a lazy row of titles and picks one of two layouts by the canali flag.
 * Focus is computed from the home state, the row index and the item position, and only when touch
 * is false. Without canali it builds a TesseraModerno card, with rank, progress, label and badges
 * taken from the constructor's sets. With canali it draws a fixed-size box with focus zoom, a
 * ring, a clip, an image, a name band and an optional rank. Both layouts remember a click object
 * that reads tapOra.value at tap time, so a new callback takes effect without rebuilding the
 * items.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UsoImmagine
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.di

// Contenuto di ogni elemento della riga titoli: tessera moderna, oppure riquadro canale.
class RigaTitoliItemsLambda(
    private val items: List<Titolo>,
    private val touch: Boolean,
    private val stato: HomeStato,
    private val index: Int,
    private val tapOra: MutableState<(Titolo) -> Unit>,
    private val canali: Boolean,
    private val top: Boolean,
    private val etichette: Vetrine.Etichette?,
    private val idsCinema: Set<String>,
    private val topIds: Pair<Set<String>, Set<String>>,
    private val sediciNoni: Boolean,
    private val avanzamento: (Titolo) -> Float?,
    private val forma: TessereModerno.Forma,
    private val rigaCerca: Boolean,
    private val larga: Int,
    private val alta: Int,
    private val mista: Boolean,
    private val ids4k: Set<String>
) {
    /**
     * Composes element i. i must be within the bounds of items, because items[i] throws otherwise.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val t = items[i]
        // Uses this row's index and position i; touch mode never shows focus.
        val fuocoIn = !touch && aFuocoNellaRiga(stato, index, i)
        if (!canali) {
            // Remembered per tapOra and title, so the click object stays stable across
            // recompositions. With classId 0, RigaTitoliTapLambda calls tapOra.value(t) when
            // pressed.
            val press = remember(tapOra, t) { RigaTitoliTapLambda(t, 0, tapOra) }
            // The rank is one-based, so i = 0 in a top row shows 1. Progress is only asked for on
            // sixteen-by-nine cards.
            TesseraModerno(
                t, forma, fuocoIn, stato.sullaScheda, touch,
                numeroTop = if (top) i + 1 else null, mostraNome = rigaCerca,
                avanzamento = if (sediciNoni) avanzamento(t) else null,
                etichetta = Vod.di(t.id, t.serie, etichette, Vod.cinema(t, idsCinema), topIds.first, topIds.second, top),
                sopra = { RigaTitoliBadges(mista, t, sediciNoni, ids4k)(this) },
                suTap = press
            )
        } else {
            contaMisure("tessera:${t.id}")
            // Zoom factor passed to zoomFuoco along with the fixed larga by alta size and the
            // focus flag.
            val scala = 1.08f
            val fuoco = fuocoIn
            // The test tag follows focus, so UI tests can find the focused title.
            val dimensioni = zoomFuoco(scala, Modifier.width(larga.tv).height(alta.tv), fuoco)
                .testTag(if (fuoco) "home-fuoco-titolo" else "home-titolo")
            // Remembered per title, so the semantics lambda exposing the name is only recreated
            // when the title changes.
            val semantica: SemanticsPropertyReceiver.() -> Unit = remember(t) { { contentDescription = t.nome } }
            // anello comes before clip, so the clip to forma(10) does not cut the ring. The black
            // background is drawn inside the clipped area.
            val riquadro = dimensioni
                .semantics(properties = semantica)
                .anello(fuoco, 10)
                .clip(forma(10))
                .background(Color.Black)
            // indication is null, so a press shows no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            // Uses the same stable-callback pattern, here through RigaTitoliPressLambda, which
            // also calls tapOra.value with the title.
            val press = remember(tapOra, t) { RigaTitoliPressLambda(t, tapOra, 0) }
            Box(
                modifier = riquadro
                    .clickable(interactionSource = interactionSource, indication = null, onClick = press)
            ) {
                // Segnaposto diverso per la riga di ricerca.
                val ph = if (rigaCerca) R.drawable.segnaposto_cerca else R.drawable.noimagefound
                // canali is true in this branch, so the last argument passed is null.
                Immagine(
                    t.locandina,
                    t.nome,
                    ph,
                    canali,
                    if (canali) null else UsoImmagine.TESSERA
                )
                // canali is true here, so the name band always shows: up to two lines over a
                // translucent black strip at the bottom.
                if (canali || rigaCerca) {
                    T(
                        t.nome,
                        20,
                        peso = 600,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .background(Color(0xB3000000))
                            .padding(horizontal = 10.tv, vertical = 4.tv),
                        minLines = 1,
                        maxLines = 2
                    )
                }
                if (top) {
                    // The rank is one-based and its size is a fifth of alta: alta 150 gives 30.
                    NumeroTop(
                        i + 1,
                        alta * 0.2f,
                        Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 6.tv, top = 2.tv)
                    )
                }
            }
        }
    }
}
