/*
 * Delegates a drag release to SchedaTelefonoLayout.fineTrascinamento, passing velocita as
 * velocitaPx and all other arguments unchanged, the same call the fling handler makes.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.QuadriScheda

public suspend fun terminaTrascinamento(
    quadri: QuadriScheda,
    spostPx: MutableState<Float>,
    animazione: MutableState<Number>,
    altezzaSupPx: MutableState<Float>,
    velocita: Float,
): Unit = SchedaTelefonoLayout.fineTrascinamento(
    quadri = quadri,
    spostPx = spostPx,
    animazione = animazione,
    altezzaSupPx = altezzaSupPx,
    velocitaPx = velocita,
)
