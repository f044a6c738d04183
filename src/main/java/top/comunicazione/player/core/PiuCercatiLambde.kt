package top.comunicazione.player.core

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import top.comunicazione.player.android.LuceNumero
import kotlin.math.abs
import kotlin.math.roundToInt

/** Distanza del valore di una voce da [valore]. */
internal fun distanzaDa(valore: Float): (Map.Entry<*, Float>) -> Float = { abs(it.value - valore) }

/** Spostamento verticale di [dy] pixel, arrotondato. */
internal fun scostamentoVerticale(dy: Float): Density.() -> IntOffset = { IntOffset(0, dy.roundToInt()) }

/** Semantica che espone [valore] come [LuceNumero]. */
internal fun semanticaLuceNumero(valore: Float): SemanticsPropertyReceiver.() -> Unit = {
    this[LuceNumero] = valore
}
