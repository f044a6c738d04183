/*
 * Logs a stream closed by the server to telemetry, adding a conferma value taken from a fresh
 * connection check.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.ConnessioniStato
import top.comunicazione.player.core.DownloadUtils

internal suspend fun Riproduttore.chiusaDalServer(
    tipo: String,
    http: Int?,
    dal: Long,
    formato: String,
    tipoContenuto: String,
    via: String,
    n: Int,
    richiesta: String,
) {
    // Un errore nel controllo lascia l'esito sconosciuto
    val esito = try {
        app.connessioni.controlla(false)
    } catch (_: Exception) { null }
    val conferma = when {
        esito is ConnessioniStato.Esito.Piene -> "piena"
        esito is ConnessioniStato.Esito.Scaduta -> "scaduta"
        // Any other outcome counts as libera only when the check succeeded and tenuta holds a
        // non-null l; otherwise, including a failed check, it is illeggibile.
        esito != null && app.connessioni.tenuta?.l != null -> "libera"
        else -> "illeggibile"
    }
    app.telemetria.track(
        "flusso_chiuso_server",
        DownloadUtils.meta(tipo, http, dal, formato, tipoContenuto, via, n, true, true, richiesta) +
            mapOf("conferma" to conferma),
    )
}
