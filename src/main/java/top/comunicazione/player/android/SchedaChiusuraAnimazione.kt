package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.SchedaSopraStato

/**
 * Animazione di entrata/uscita della scheda. Due rami:
 *  - scheda SOPRA: snap diretto all'ingresso senza animazione, altrimenti corsa verso il target
 *    (`corsaSopra`); poi fine movimento e, in uscita, chiusura della scheda;
 *  - niente scheda sopra: entrata morbida (zoom + velo) o uscita (via il velo, poi shrink).
 */
internal suspend fun schedaChiusuraAnimazione(
    sopra: SchedaSopra?,
    piene: Boolean,
    zoom: Animatable<Float, AnimationVector1D>,
    velo: Animatable<Float, AnimationVector1D>,
    animaIngresso: Boolean,
    uscendo: MutableState<Boolean>,
    ingressoInCorso: MutableState<Boolean>,
    suChiusa: MutableState<(() -> Unit)?>,
) {
    if (sopra == null) {
        if (!uscendo.value) {
            // Entrata: zoom a pieno (solo se piene), poi velo.
            if (piene) zoom.animateTo(1f, tween(420))
            // The veil takes 420 ms when piene and 150 ms otherwise, with no zoom in the second
            // case.
            velo.animateTo(1f, tween(if (piene) 420 else 150))
        } else {
            // Uscita: via il velo, poi shrink.
            velo.animateTo(0f, tween(150))
            // Only piene shrinks to 0.55; otherwise the exit is just the 150 ms veil fade.
            if (piene) zoom.animateTo(0.55f, tween(420))
        }
    } else {
        // Senza animazione d'ingresso e senza uscita: snap diretto; altrimenti corsa verso
        // 0 (uscita) o 1 (entrata).
        if (animaIngresso || uscendo.value) {
            corsaSopra(zoom, if (uscendo.value) 0f else 1f)
        } else {
            // With no entry animation and no exit, the zoom jumps straight to full size.
            zoom.snapTo(1f)
        }
        // This cast throws if anim is not a SchedaSopraAnimazione.
        val anim = sopra.anim as SchedaSopraAnimazione
        // These flags clear only after the snap or run has finished.
        anim.inMovimento = false
        ingressoInCorso.value = false
        if (uscendo.value) {
            // The callback, if set, runs before the stato is closed.
            suChiusa.value?.invoke()
            (sopra.stato as SchedaSopraStato).chiudi()
        }
    }
}
