package top.comunicazione.player.android

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import top.comunicazione.player.core.QrMatrice

/** Il codice QR di [testo], nero su bianco in un quadrato di lato [lato], che appare in dissolvenza se [animato]. */
@Composable
fun DisegnoQr(lato: Int, modifier: Modifier, testo: String, animato: Boolean = true) {
    val moduli = remember(testo) { QrMatrice.moduli(testo) }
    val alfa = remember(testo) { mutableFloatStateOf(if (animato) 0f else 1f) }
    LaunchedEffect(testo, block = PaginaQrKtDisegnoQrAnimazione(alfa))
    @Suppress("UNCHECKED_CAST")
    val quadrato = PaginaQrKtFunzione3(0) as MeasureScope.(Measurable, Constraints) -> MeasureResult
    Canvas(modifier.size(lato.tv).layout(quadrato).background(Color.White)) {
        // Un modulo di margine bianco su ogni lato.
        val cella = size.minDimension / (moduli.size + 2)
        val nero = Color.Black.copy(alpha = alfa.floatValue)
        for (riga in moduli.indices) for (colonna in moduli[riga].indices) {
            if (moduli[riga][colonna]) drawRect(nero, Offset((colonna + 1) * cella, (riga + 1) * cella), Size(cella, cella))
        }
    }
}
