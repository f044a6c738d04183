/*
 * Two carousel composables turn fr's fractional position into a card index by rounding it and
 * clamping it to 0..num-1, with -1 when the list is empty. ApticoCarosello watches that index
 * during scrolling and fires the number of haptic ticks that CaroselloTop10.tic reports.
 * ricordaScattoCarosello saves the index where each drag starts and builds a snap fling that
 * passes it to destinazione and scostamentoPx. Both read their inputs through
 * rememberUpdatedState, so long-lived effects and objects see current values.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.spring
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.foundation.gestures.snapping.snapFlingBehavior
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import kotlin.math.roundToInt
import top.comunicazione.player.core.destinazione
import top.comunicazione.player.core.scostamentoPx

/**
 * Impulso leggero sul telefono ad ogni "scatto" fra card del carosello,
 * durante lo scorrimento.
 */
@Composable
fun ApticoCarosello(stLista: LazyListState, fr: () -> Float, num: Int) {
    val aptico = LocalHapticFeedback.current
    // The latest lambda is kept so that the derived state, which is rebuilt only when num changes,
    // never calls a stale one.
    val frOra by rememberUpdatedState(fr)
    // Indice della card scelta, -1 a carosello vuoto.
    val scelto by remember(num) {
        derivedStateOf {
            val f = frOra()
            // For example, f = 2.6 with num = 5 gives card 3, and f = 7.2 is clamped to card 4.
            if (num <= 0) -1 else f.roundToInt().coerceIn(0, num - 1)
        }
    }
    // Starting at -1 means the first index seen only initialises this value and fires no tick.
    var ultimo by remember { mutableIntStateOf(-1) }
    LaunchedEffect(scelto) {
        // A tick fires only between two real cards while the list is scrolling, so an index change
        // while the list is at rest stays silent.
        val isUserMove = scelto != ultimo &&
                scelto >= 0 &&
                ultimo >= 0 && stLista.isScrollInProgress
        if (isUserMove) {
            repeat(CaroselloTop10.tic(ultimo, scelto)) {
                aptico.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
        }
        // This is updated even when no tick fires, so the next count starts from the current card.
        ultimo = scelto
    }
}

/**
 * Ricorda da che card parte il prossimo scatto.
 */
@Composable
fun ricordaScattoCarosello(
    stLista: LazyListState,
    fr: () -> Float,
    num: Int,
    passo: Float
): FlingBehavior {
    val frOra by rememberUpdatedState(fr)
    val numOra by rememberUpdatedState(num)
    val passoOra by rememberUpdatedState(passo)
    var partenza by remember { mutableIntStateOf(0) }
    LaunchedEffect(stLista) {
        val f = frOra()
        val n = numOra
        val indice = if (n <= 0) -1 else f.roundToInt().coerceIn(0, n - 1)
        // An empty list falls back to card 0.
        partenza = if (indice >= 0) indice else 0
        // Each drag start re-anchors the start card, so the fling destination is measured from the
        // card the finger picked up.
        stLista.interactionSource.interactions.collect { interazione ->
            if (interazione is DragInteraction.Start) {
                val fAdesso = frOra()
                val nAdesso = numOra
                val indiceAdesso = if (nAdesso <= 0) -1 else fAdesso.roundToInt().coerceIn(0, nAdesso - 1)
                partenza = if (indiceAdesso >= 0) indiceAdesso else 0
            }
        }
    }
    val decay = rememberSplineBasedDecay<Float>()
    return remember(decay) {
        val fornitore = object : SnapLayoutInfoProvider {
            // With a zero approach offset, the fling skips the decay travel and goes straight to
            // the snap target.
            override fun calculateApproachOffset(
                velocity: Float,
                decayOffset: Float
            ): Float = 0f

            // The values are read at fling time, because this provider is remembered only once per
            // decay.
            override fun calculateSnapOffset(velocity: Float): Float {
                val a = frOra()
                val dest = destinazione(
                    partenza,
                    a,
                    velocity,
                    numOra
                )
                return scostamentoPx(a, passoOra, dest)
            }
        }
        // The spring animates the remaining distance to the target card.
        snapFlingBehavior(fornitore, decay, spring())
    }
}
