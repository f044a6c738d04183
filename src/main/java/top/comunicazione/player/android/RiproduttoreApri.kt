package top.comunicazione.player.android

import java.util.concurrent.CancellationException

/**
 * Chiede la sorgente mpd del canale; se l'apertura è ancora quella corrente la imposta come `dash`
 * (null: flusso normale) e passa a leggere le connessioni.
 */
internal suspend fun Riproduttore.apriCanale(apertura: Int, canale: String) {
    // Cancellation is rethrown so the coroutine stops. Any other failure just means no mpd source.
    val voce = try {
        app.sorgenteMpd(canale)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    // If the player was closed or a newer opening started, this result is stale and dash is left
    // untouched.
    if (chiuso || apertura != aperture) return

    if (voce == null) Applicazione.dashLog("canale $canale: sorgente mpd non ottenuta, flusso normale")
    dash = voce
    leggiConnessioni(apertura)
}
