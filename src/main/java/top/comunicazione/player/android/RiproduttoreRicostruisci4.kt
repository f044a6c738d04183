/*
 * Waits 8000 ms, then falls back from DASH, with a message saying 8 s, if the same player and voce
 * are still current and no first frame has appeared.
 */
package top.comunicazione.player.android

import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import top.comunicazione.player.core.DashClearKey

suspend fun ricostruisci4(
    riproduttore: Riproduttore,
    exoPlayer: ExoPlayer,
    voce: DashClearKey.Voce?
) {
    val attesaMs = 8000L
    delay(attesaMs)
    if (riproduttore.chiuso) return
    if (riproduttore.player != exoPlayer || riproduttore.dash != voce) return
    if (!riproduttore.primoFotogramma) {
        val secondi = attesaMs / 1000
        riproduttore.ripiegaDaDash("nessun primo fotogramma in $secondi s")
    }
}
