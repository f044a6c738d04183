/*
 * At startup, checks the download folder on the caller's context, then restarts downloads on the
 * IO dispatcher, where restart errors are ignored.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ScaricatiAvvioVerifica(private val app: Applicazione) : suspend () -> Unit {
    override suspend operator fun invoke() {
        app.scarica.verificaCartella()
        withContext(Dispatchers.IO) {
            ScaricatiRiavvioAction(app).invoke()
        }
    }
}
