/*
 * Renders one of several Compose contents, chosen by an integer class id. For each branch it casts
 * the captured value, and sometimes the receiver scope, to the type that branch expects. The
 * caller must pair each classId with a matching value and scope, or the casts throw
 * ClassCastException. Id 0 draws a top number scaled to the box height, and 1 a yes/no option with
 * its notes. Id 2 shows a typed code or a placeholder, 3 a badge over a title, and any other id a
 * 16:9 related-item tile.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.Correlati.Correlato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UsoImmagine
import top.comunicazione.player.core.Vod

// Contenuti composable di piu' schermate, scelti da classId; valore e' il dato catturato.
internal class PaginaVodSchedaTitoloLambda(private val classId: Int, private val valore: Any?) {
    /**
     * Branches 0 and else need ambito to be a BoxWithConstraintsScope, and branch 3 needs a
     * BoxScope. Branches 1 and 2 ignore it, so null is acceptable there.
     */
    @Composable
    fun invoke(ambito: Any?) {
        when (classId) {
            0 -> {
                val m = ambito as BoxWithConstraintsScope
                val r = valore as Int
                // The number's height is a fifth of the available height; for example, a maxHeight
                // of 300.dp gives 60.dp, which is passed on as the raw float 60.
                val numeroH = m.maxHeight * 0.2f
                // The alignment is built inside with(m) because align is only reachable through
                // the box scope.
                NumeroTop(r, numeroH.value, with(m) { Modifier.align(Alignment.TopStart) }.padding(start = 8.tv, top = 2.tv))
            }
            1 -> {
                // The identical sentence is compared against the option's description further
                // down, so both literals must stay equal or the text will appear twice.
                T("Con la Privacy i flussi passano da un nodo nostro: la tua rete non vede i server della lista", v(13), GRIGIO_V, modifier = Modifier.padding(top = getTv(v(8)), bottom = getTv(v(20))))
                val o = valore as OpzioneImp
                // A null siNo is shown as false, and a null tag falls back to the imp-voce prefix.
                // The change callback is remembered per option object, so it is rebuilt only when
                // o changes.
                SceltaSiNo(
                    testo = o.testo,
                    valore = o.siNo ?: false,
                    sullo = false,
                    tag = "${o.tag ?: "imp-voce"}-scelta",
                    modifier = Modifier.fillMaxWidth(),
                    dimensione = v(15),
                    testoSi = o.testoSi,
                    testoNo = o.testoNo,
                    onCambia = remember(o) { { nuovo: Boolean -> o.suSiNo?.invoke(nuovo) } }
                )
                // La nota non ripete il testo sulla Privacy gia' mostrato sopra.
                o.descrizione?.takeIf { it != "Con la Privacy i flussi passano da un nodo nostro: la tua rete non vede i server della lista" }?.let { nota ->
                    T(
                        nota, v(13), Color.White,
                        modifier = Modifier.padding(top = getTv(v(16))).testTag("impostazioni-verticale-messaggio")
                    )
                }
            }
            2 -> {
                // An empty string shows the grey placeholder; otherwise the text goes through
                // Vod.aVideo and is drawn in gold.
                val testo = valore as String
                T(
                    if (testo.isEmpty()) "Codice della TV (8 cifre)" else Vod.aVideo(testo),
                    35,
                    if (testo.isEmpty()) Colori.grigio else Colori.oro,
                    700,
                    modifier = Modifier.padding(horizontal = getTv(20), vertical = getTv(10)).testTag("collega-codice-scritto")
                )
            }
            3 -> {
                val t = valore as Titolo
                BadgeTipo(
                    serie = t.serie,
                    modifier = with(ambito as BoxScope) { Modifier.align(Alignment.TopStart) }.padding(getTv(6))
                )
            }
            else -> {
                val w = ambito as BoxWithConstraintsScope
                val fi = valore as Correlato
                // The tile's height follows its width at 16:9; for example, a width of 320.dp
                // gives 180.dp.
                Box(Modifier.fillMaxWidth().height(w.maxWidth * 9f / 16f).clip(forma(12)).background(Color(0xFF1F2430), RectangleShape), contentAlignment = Alignment.TopStart) {
                    // Immagine 16:9 dal catalogo (voce.bd); senza, la locandina sfocata.
                    val sov = Vod.aMisura(fi.voce.bd, "w780")
                    if (sov != null) Immagine(
                        sov, fi.titolo.nome,
                        fallback = R.drawable.noimagefound,
                        usa = UsoImmagine.TESSERA_16_9
                    ) else LocandinaSfocata(fi.titolo.locandina, fi.titolo.nome, scurimento = 0.3f)
                }
            }
        }
    }
}

// Le misure grezze riportate in Dp sulla scala dello schermo.
@Composable
private fun getTv(valore: Int): Dp = valore.tv
