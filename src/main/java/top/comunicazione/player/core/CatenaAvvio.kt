package top.comunicazione.player.core

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout
import top.comunicazione.player.android.Applicazione.ReteUnica

class CatenaAvvio(
    private val http: ReteUnica,
    private val memoria: KeyValueStore,
    private val orologio: Orologio,
    val catena: CatenaDomini,
    private val forzata: () -> Int?,
) {
    /** true = ultima richiesta primaCf1 fallita. */
    @Volatile var cf1Fallito: Boolean = false
        private set
    @Volatile var motivo: String? = null
    @Volatile var motivoAt: Long? = null      // epoch s
    private val fuori: CoroutineContext = Dispatchers.IO

    /** Prova il primo portale della catena per il percorso, entro 3s (richiesta e validazione comprese).
     *  Ritorna la risposta validata da valida, oppure null su fallimento; solo la cancellazione si propaga. */
    suspend fun primaCf1(
        percorso: String,
        headers: HashMap<String, String>,
        valida: suspend (Risposta) -> Unit,   // la sua eccezione -> ConfigRifiutata -> null
    ): Risposta? {
        val cf1 = catena.portali().firstOrNull()?.let { Vod.normalizeDomain(it) }
            ?: return null                    // nessun portale -> null
        val forzato = forzata()
        // A forced value other than 1 skips this attempt; null means nothing is forced.
        if (forzato != null && forzato != 1) return null
        // The job runs in its own scope, not the caller's, so it must be cancelled explicitly on
        // timeout or outer cancellation.
        val lavoro = CoroutineScope(fuori).async {   // richiesta + validazione in un job a parte, cancellabile al timeout
            val base = "$cf1$percorso"
            val sep = if (base.contains("?")) "&" else "?"
            // parametro anti-cache
            val r = http.dentro.richiedi("$base${sep}t=${System.currentTimeMillis()}", "GET", headers, null, 3000L)
            // A 304 counts as success here, so valida also receives not-modified responses.
            if (!r.ok && r.status != 304) throw MotivoCf1.Stato(r.status)
            // Cancellation is rethrown unchanged so it never becomes ConfigRifiutata; every other
            // exception from valida does.
            try {
                valida(r)
            } catch (ce: CancellationException) {
                throw ce
            } catch (ex: Exception) {
                throw MotivoCf1.ConfigRifiutata("config rifiutata: ${ex.message}", ex)
            }
            r
        }
        return try {
            // This 3000 ms limit covers the request and the validation together.
            val r = withTimeout(3000L) { lavoro.await() }
            // The stored domain and chain index change only after the job succeeds; failures and
            // timeouts leave them untouched.
            memoria.set("domains_current", cf1)   // SOLO su successo
            memoria.set("catena_corrente", "0")
            cf1Fallito = false; motivo = null; motivoAt = null
            r
        } catch (e: TimeoutCancellationException) {
            // al timeout il job viene cancellato
            lavoro.cancel(); cf1Fallito = true; motivo = "timeout"; motivoAt = System.currentTimeMillis() / 1000
            null
        } catch (ce: kotlinx.coroutines.CancellationException) { lavoro.cancel(); throw ce }
        catch (e: Exception) {
            cf1Fallito = true; motivo = motivoErrore(e); motivoAt = System.currentTimeMillis() / 1000
            null
        }
    }

    /** Il motivo di un fallimento: il codice http, la config rifiutata o il tipo di errore. */
    private fun motivoErrore(e: Exception): String = when (e) {
        is MotivoCf1.Stato -> "http ${e.codice}"
        is MotivoCf1.ConfigRifiutata -> "config_rifiutata"
        else -> e.javaClass.simpleName
    }

    /**
     * I parametri del device-state sull'ultima prova del primo portale: vuoti se è andata, se no
     * il motivo e quando ([disco] è il disco in uso, già nella query).
     */
    fun perDeviceState(disco: Int?): String =
        if (!cf1Fallito) "" else "&cf1=0" + (motivo?.let { "&cf1_motivo=" + Xui.encodeURIComponent(it) } ?: "") +
            (motivoAt?.let { "&cf1_at=$it" } ?: "")
}
