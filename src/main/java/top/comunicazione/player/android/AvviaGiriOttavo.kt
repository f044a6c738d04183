package top.comunicazione.player.android

import kotlinx.coroutines.delay
import top.comunicazione.player.core.DownloadUtils

/** Giro della richiesta privacy scaduta, ogni minuto; il primo controllo è immediato. */
internal class AvviaGiriOttavo(private val app: Applicazione) {
    suspend fun esegui() {
        while (true) {
            try {
                // In secondo piano si procede solo se c'è qualcosa di attivo o in attesa tra gli scaricamenti.
                val procedi = if (app.secondoPiano.inSecondoPiano) {
                    try {
                        app.scarica.gestore.voci.any {
                            DownloadUtils.attivo(it) || it.stato == "in_attesa"
                        }
                    } catch (e: Exception) {
                        // If the download list cannot be read, nothing counts as pending and the
                        // check is skipped.
                        false
                    }
                } else true
                if (procedi && app.privacy.serveRichiesta())
                    app.assegnaPrivacy("scaduto")
            } catch (e: Exception) {
            }
            // The delay comes after the check, so the first check runs at once; cancellation ends
            // the loop here.
            delay(60_000)
        }
    }
}
