package top.comunicazione.player.android

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.core.Attivazione.Veloce

// Giro del veloce: attende fino al prossimo giro (timer) o alla sveglia, poi esegue.
// Se resta indietro di più di 10 s, riparte da adesso.
internal suspend fun lavoro(veloce: Veloce?, sveglia: Channel<Unit>) {
    veloce ?: return
    while (veloce.viva) {
        // Waits at least 200 ms even when prossimoA is past, so the loop never spins.
        withTimeoutOrNull((veloce.prossimoA - System.currentTimeMillis()).coerceAtLeast(200L)) {
            attendiSveglia(sveglia)
        }
        val adesso = System.currentTimeMillis()
        // oltre 10 s di ritardo l'intervallo perso non si recupera: prossimoA riparte da adesso.
        if (veloce.viva && adesso >= veloce.prossimoA) {
            if (adesso - veloce.prossimoA > 10_000L) veloce.prossimoA = adesso
            // Runs only when due; an early wake-up just recomputes the wait.
            veloce.giro()
        }
    }
}
