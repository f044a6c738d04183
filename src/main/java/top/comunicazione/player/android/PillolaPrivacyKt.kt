/*
 * Drives a five-second visibility window. When not started, both states reset; while held, nothing
 * changes; otherwise the start time is recorded and the flag stays true for five seconds.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun ricordaPrivacyVisibile(
    avviata: Boolean,
    trattieni: Boolean,
    orologio: () -> Long,
    avvioA: MutableState<Long?>,
    dentroIl5s: MutableState<Boolean>,
) {
    if (!avviata) {
        avvioA.value = null
        dentroIl5s.value = false
        return
    }
    // Held: the current values are kept as they are.
    if (trattieni) return
    // Segna l'avvio e tiene la pillola visibile per 5 secondi.
    avvioA.value = orologio()
    dentroIl5s.value = true
    delay(5_000)
    dentroIl5s.value = false
}
