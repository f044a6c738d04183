/*
 * Tears down the code screen when its effect leaves composition. It logs a summary of the fast
 * activation, releases it, stops both jobs and the QR poller, and drops the app's current QR
 * reference.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.Job
import top.comunicazione.player.core.Attivazione.Veloce
import top.comunicazione.player.core.DeviceLinkPoller

internal class PaginaCodiceDisposeQr(
    private val v: Veloce?,
    private val app: Applicazione,
    private val q: DeviceLinkPoller?,
    private val lavoro: Job,
    private val lavoroQr: Job
) : DisposableEffectResult {
    override fun dispose() {
        v?.let {
            app.passoAttivazione("schermata del codice chiusa", mapOf(
                "richieste" to it.richieste, "consegnata" to v?.consegnata,
                "falliti" to v?.falliti, "qr" to q?.richiesteStato
            ))
        }
        // The viva flag makes the release count only once: veloceAttiva drops by one, never below
        // zero, and a repeated dispose leaves it unchanged.
        v?.let { if (it.viva) it.attivazione.veloceAttiva = (it.attivazione.veloceAttiva - 1).coerceAtLeast(0); it.viva = false }
        lavoro.cancel()
        // Marks the poller dead and sets its next time to the largest Long, so no later time can
        // reach it.
        q?.apply { viva = false; prossimoA = Long.MAX_VALUE }
        lavoroQr.cancel()
        // Libera il Qr corrente solo se è ancora quello di questa schermata.
        if (app.qrCorrente === q) app.qrCorrente = null
    }
}
