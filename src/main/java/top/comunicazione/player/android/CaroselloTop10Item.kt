/*
 * Draws one entry of a ranked carousel: a large one-based rank number at the lower left, pushed
 * partly left of the slot, with a 2:3 title tile drawn over it. The class holds the list, sizes,
 * scroll fraction and callbacks, and invoke builds the entry for one index. Taps on the number or
 * the tile both record the position with stato.tocca(base, index) before passing the title to
 * suTap.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import top.comunicazione.player.android.TessereModerno.Forma
import top.comunicazione.player.core.Etichette.Etichetta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo

class CaroselloTop10Item(
    private val items: List<Titolo>,
    private val altaNum: Dp,
    private val passoLoc: Dp,
    private val altaLoc: Dp,
    private val w: Dp,
    private val stato: HomeStato,
    private val base: Int,
    private val suTap: (Titolo) -> Unit,
    private val frazione: () -> Float,
    private val indiceScelto: State<Int>,
    private val largaLoc: Float,
    private val scala: Float,
    private val etichettaDi: (Titolo) -> Etichetta?,
    private val ids4k: Set<String>,
) {
    /**
     * index must lie within items; the number for the index held in indiceScelto is excluded from
     * animations.
     */
    @Composable
    operator fun invoke(index: Int) {
        val titolo = items[index]
        val numero = index + 1
        // Larghezza stimata del numero: 0,46 dell'altezza per ogni cifra.
        val altaNumero = altaNum * 0.46f * numero.toString().length
        Box(Modifier.width(passoLoc).height(altaLoc + 8.dp)) {
            // Brightness is 1 minus the distance between frazione() and index, clamped to 0..1: at
            // 2.5, index 2 and 3 get 0.5 and index 4 gets 0. The x offset puts the number's right
            // edge 3% of w from the slot start; rank 10 with altaNum 100 dp is 92 dp wide, so it
            // starts about 92 dp further left.
            NumeroTop10Dp(
                numero = numero,
                larghezza = altaNumero,
                altezza = altaNum,
                luce = { (1f - Math.abs(frazione() - index)).coerceIn(0f, 1f) },
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = (w * 0.03f) - altaNumero, y = (-4).dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            stato.tocca(base, index)
                            suTap(titolo)
                        },
                    ),
                esclusoDaAnimazioni = index == indiceScelto.value,
            )
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(bottom = 4.dp),
            ) {
                // Width is largaLoc divided by scala and rounded, e.g. 300 and 1.5 give 200; the
                // 4K badge is drawn only when the title's uid is in ids4k.
                TesseraModerno(
                    t = titolo,
                    forma = Forma.ALTA_2_3,
                    false,
                    false,
                    true,
                    larghezza = (largaLoc / scala).roundToInt(),
                    etichetta = etichettaDi(titolo),
                    sopra = {
                        if (titolo.uid in ids4k) Badge4K(Modifier.align(Alignment.TopEnd).padding(6.dp))
                    },
                    suTap = {
                        stato.tocca(base, index)
                        suTap(titolo)
                    },
                )
            }
        }
    }
}
