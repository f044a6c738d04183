@file:JvmName("Ordine")

package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Titolo

@Composable
fun TesseraCanale(
    titolo: Titolo,
    fuoco: Boolean,
    mobile: Boolean,
    modificatore: Modifier
) {
    val larghezza = if (mobile) 200 else 260
    // Only the focused tile gets the test tag, so a lookup by that tag finds just the focused
    // title. The caller's modifier is chained last, after width and semantics.
    val destra = Modifier
        .width(larghezza.tv)
        .let { if (fuoco) it.testTag("cerca-fuoco-titolo") else it }
        .semantics(
                properties = {
                    contentDescription = titolo.nome
                    isTraversalGroup = true
                    traversalIndex = 1f
                }
            )
        .then(modificatore)
    Column(
        modifier = destra,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Height is the 16:9 share of the width with integer division, so 200 gives 112 (not
        // 112.5) and 260 gives 146. The frame sits before clip in the chain, so clip does not cut
        // off what it draws, and the 10 radius matches the clip shape.
        Box(
            modifier =
                zoomFuoco(
                        1.06f,
                        Modifier
                            .width(larghezza.tv)
                            .height(((larghezza * 9) / 16).tv),
                        fuoco
                    )
                    .anelloFuori(Tema.osd.fuoco, 10, fuoco)
                    .clip(forma(10))
                    .background(Color(0xFF1F2430)),
            contentAlignment = Alignment.Center
        ) {
            // The 18 padding keeps the image or placeholder clear of the rounded edges.
            Box(
                modifier = Modifier.fillMaxSize().padding(18.tv),
                contentAlignment = Alignment.TopStart
            ) {
                Immagine(
                    titolo.locandina,
                    titolo.nome,
                    R.drawable.segnaposto_cerca,
                    true
                )
            }
        }
        val sizeText = if (mobile) 18 else 20
        // The name turns gold only while the tile has focus.
        T(
            titolo.nome,
            sizeText,
            if (fuoco) Colori.oro else Color.White,
            600,
            Modifier.padding(top = 8.tv),
            1,
            2
        )
    }
}
