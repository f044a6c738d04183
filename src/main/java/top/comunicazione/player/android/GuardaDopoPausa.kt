/*
 * Resumes after a download pause: an in_corso pause waits for a free connection and then rebuilds,
 * while any other pause rechecks connections first.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.delay
import top.comunicazione.player.core.ConnessioniStato

internal suspend fun Riproduttore.guardaDopoPausa(apertura: Int, prima: String) {
    if (prima == "in_corso") {
        // Si attende fino a 75 s che la connessione si liberi, controllando ogni 3 s
        val scadenza = app.orologio.nowMillis() + 75_000
        while (!chiuso && apertura == aperture) {
            // A failing check counts as free, which ends the wait.
            val libera = try {
                app.connessioni.liberaSenzaDownload()
            } catch (_: Exception) { true }
            if (libera) break
            if (app.orologio.nowMillis() >= scadenza) break
            delay(3000)
        }
    }
    // A closed player or a changed aperture drops the resume, so a stale call leaves the state
    // untouched.
    if (chiuso || apertura != aperture) return
    stato.messaggio = null
    riaggancio.sorgenteNuova(app.orologio.nowMillis())
    if (prima == "in_corso") {
        ricostruisci()
        return
    }
    val esito = try {
        app.connessioni.controlla(false)
    } catch (_: Exception) {
        ConnessioniStato.Esito.Parte
    }
    dopoConnessioni(esito, apertura)
}
