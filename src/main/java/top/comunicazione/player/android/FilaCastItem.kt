/*
 * Builds one cast card for a lazy row: a 160-wide column with a round photo and the name below it,
 * centred and cut to two lines. The invoke operator takes a LazyItemScope and an index, so an
 * instance can be handed to a lazy list as its item content. It marks only the card whose index
 * equals fuoco through isFocused and the RadiceFuoco semantics key declared at the end.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.lelegiptv.leleg_iptv.R

import top.comunicazione.player.Tema
import top.comunicazione.player.core.Tmdb.Attore

/**
 * items[index] throws if index is not below items.size, so callers must pass valid indices.
 */
internal class FilaCastItem(
    private val items: List<Attore>,
    private val fuoco: Int
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item: Attore = items[index]
        // With fuoco = 2, only index 2 is focused and indices 0, 1 and 3 are not; a fuoco outside
        // the list matches no card.
        val isFocused = index == fuoco
        Column(
            modifier = Modifier
                .padding(end = 30.tv)
                .width(160.tv),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // cerchio attore
            var mod: Modifier = Modifier
                .size(160.tv)

            if (isFocused) {
                // Only the focused card gets this flag, so a semantics lookup by RadiceFuoco finds
                // at most one circle per instance.
                mod = mod.semantics { this.radiceFuoco = true }
            }

            // anelloFuori comes before clip, so its drawing is not cut to the circle, while the
            // translucent black background is.
            mod = mod
                .anelloFuori(Tema.osd.pulsanteFuoco, 80, isFocused)
                .clip(CircleShape)
                .background(Color(0x73000000), RectangleShape)

            Box(
                modifier = mod,
                contentAlignment = Alignment.TopStart
            ) {
                Immagine(
                    url = item.foto,
                    descrizione = item.nome,
                    placeholder = R.drawable.placeholder_img
                )
            }

            T(
                testo = item.nome,
                sp = 26,
                modifier = Modifier.padding(top = 10.tv),
                maxRighe = 2,
                overflow = TextOverflow.Ellipsis,
                allineamento = TextAlign.Center
            )
        }
    }
}

/** Segna nella semantica l'attore a fuoco della fila. */
val RadiceFuoco = SemanticsPropertyKey<Boolean>("RadiceFuoco")
/**
 * This delegate lets a semantics block write radiceFuoco = true, storing the value under
 * RadiceFuoco.
 */
var SemanticsPropertyReceiver.radiceFuoco by RadiceFuoco
