package top.comunicazione.player.android

import kotlinx.coroutines.delay

/**
 * Aggiorna la configurazione ogni tre minuti.
 */
internal suspend fun Applicazione.avviaGiri2() {
        // Config refresh periodico ogni 180s.
        while (true) { delay(180_000); config.refresh(false) }
}
