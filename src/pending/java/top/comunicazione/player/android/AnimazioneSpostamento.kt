package top.comunicazione.player.android

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.QuadriScheda

public suspend fun animazioneSpostamento(
    quadri: QuadriScheda,
    piene: Boolean,
    animazione: MutableState<Number>,
    altezzaSupPx: MutableState<Float>,
    spostPx: MutableState<Float>,
) {
    // When animazione holds zero, spostPx is left untouched.
    if (animazione.value.toInt() == 0) return
    // The target is 0 unless the lower panel is shown.
    val verso =
        if (quadri.quadro == QuadriScheda.Quadro.INFERIORE) -altezzaSupPx.value
        else 0f
    // Without piene the offset jumps straight to the target instead of tweening over 320 ms.
    if (!piene) {
        spostPx.value = verso
        return
    }
    animate(
        spostPx.value,
        verso,
        animationSpec = tween(durationMillis = 320),
        block = { v, _ -> spostPx.value = v },
    )
}
