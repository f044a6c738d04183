package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlin.math.max

/**
 * Sceglie la dimensione di font più grande, da 34 in giù fino al 60%, con cui [testo]
 * (Poppins 600, una riga, scalato di [scala]) sta nella larghezza disponibile.
 * Se neppure il minimo entra, mostra il testo al minimo su due righe.
 */
internal class PaginaQrKtTUnaRigaLambda(private val densita: Density, private val testo: String, private val scala: Float, private val soloMisura: Boolean, private val colore: Color, private val misuratore: TextMeasurer) {

    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val larghezzaPx = with(densita) { scope.maxWidth.toPx() }
        val fontQr = 34
        // 0.6 × 34 truncates to 20. max(1, …) keeps it positive, so the sign of the remembered
        // value can flag the fallback.
        val midaMin = max(1, (0.6f * fontQr).toInt())
        // larghezza in pixel di una riga di testo alla dimensione indicata
        fun larguraAFont(midaFont: Int): Float = misuratore.measure(
            AnnotatedString(testo),
            TextStyle(fontSize = with(densita) { Dp(midaFont * scala).toSp() }, fontWeight = FontWeight(600), fontFamily = Poppins),
            softWrap = false,
            maxLines = 1,
        ).size.width.toFloat()
        // The chosen size is cached across recompositions and recomputed only when text, width or
        // scale change.
        val ricordato = remember(testo, fontQr, larghezzaPx, scala, 600) {
            val larg34 = larguraAFont(fontQr)
            // A negative result stores the minimum with its sign flipped, meaning it did not fit
            // on one line.
            if (larg34 <= larghezzaPx) fontQr
            else {
                // Linear estimate: text 500 px wide at 34 in a 400 px box gives 27. Width is not
                // exactly proportional, so the loop below steps down.
                val candidato = max(midaMin, (larghezzaPx * fontQr / larg34).toInt())
                var attuale = candidato
                // This re-measures at each step and stops at midaMin at the latest.
                while (attuale > midaMin && larguraAFont(attuale) > larghezzaPx) attuale--
                if (larguraAFont(attuale) <= larghezzaPx) attuale else -midaMin
            }
        }
        // A positive value is the one-line size. A negative value sends the text to the two-line
        // branch, which negates it back.
        val mida = (ricordato as Number).toInt()
        if (mida > 0) {
            TQr(soloMisura, testo, mida, colore, 600, null, 1, TextAlign.Center, 0, false)
        } else {
            // neppure il minimo entra su una riga: minimo su due righe
            TQr(soloMisura, testo, -mida, colore, 600, null, 2, TextAlign.Center, 0, false)
        }
    }
}
