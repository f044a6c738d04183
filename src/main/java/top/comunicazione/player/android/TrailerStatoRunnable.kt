package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.Trailer

/**
 * Applica allo stato del trailer un cambio di stato del player YouTube (onStateChange).
 */
class TrailerStatoRunnable(
    private val stato: Trailer.Stato, private val evento: Int, private val app: Applicazione,
    private val versione: MutableIntState
) : Runnable {
    override fun run() {
        val adesso = System.currentTimeMillis()
        // After ERRORE, later events change nothing, so the error cannot be overwritten. versione
        // is still bumped.
        if (stato.fase != Trailer.Fase.ERRORE) when (evento) {
            // finito
            0 -> stato.fase = Trailer.Fase.FINITO
            // in riproduzione
            1 -> { stato.partito = true; stato.vivo = true; stato.inBuffering = false; stato.fase = Trailer.Fase.IN_RIPRODUZIONE }
            // in pausa
            2 -> if (stato.partito) stato.fase = Trailer.Fase.IN_PAUSA
            // in buffering
            3 -> { stato.vivo = true; stato.inBuffering = true; if (stato.fase == Trailer.Fase.ATTESA_OK) stato.fase = Trailer.Fase.PRONTO }
            // video pronto
            5 -> stato.vivo = true
        }
        // Bumping versione notifies Compose readers even when fase did not change.
        versione.intValue += 1
    }
}
