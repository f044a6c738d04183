package top.comunicazione.player.android

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Dissolvenza in entrata: finché [alfa] è sotto 1, attende 50 ms e lo alza di 0.08 (al massimo 1).
 */
internal class PaginaQrKtDisegnoQrAnimazione(private val alfa: MutableFloatState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (alfa.floatValue < 1f) {
            // Starting from 0, alpha reaches 1 on the 13th step (12 × 0.08 = 0.96), after about
            // 650 ms.
            delay(50L) // CADENZA
            while (alfa.floatValue < 1f) {
                alfa.floatValue = (alfa.floatValue + 0.08f).coerceAtMost(1f) // PASSO
                // No wait follows the step that reaches 1, so the coroutine ends at once.
                if (alfa.floatValue < 1f) delay(50L) // CADENZA
            }
        }
    }
}
