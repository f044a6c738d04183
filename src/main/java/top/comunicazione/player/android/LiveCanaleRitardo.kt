package top.comunicazione.player.android

import kotlinx.coroutines.delay
import top.comunicazione.player.core.Canale

/** Dopo 30 secondi, se il canale [c] è ancora in visione, lo segna nella cronologia confermata. */
internal class LiveCanaleRitardo(private val applicazione: Applicazione, val c: Canale) {
        suspend operator fun invoke() {
        // streamId is compared after the wait, so leaving and coming back to the same channel
        // still counts.
        delay(30_000L)
        // chi in tanto prende già il canale successivo con lo zapping non entra nella cronologia
        if (applicazione.canaleInVisione == c.streamId) applicazione.portabilita.cronologiaConfermata.add(c.streamId)
    }
}
