package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot

import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

/**
 * Deposito delle schede lette dal server, per titolo.
 *
 * [versione] serve solo a far sapere all'interfaccia che qualcosa è arrivato:
 * da sola non dice nulla, la scheda vera la si cerca nella mappa.
 */
class SchedeModerno(private val leggi: suspend (String, String) -> String?) {

    /**
     * Both keyed by chiave: cache keeps successful reads, fallite the time of the last failure.
     */
    internal val cache = ConcurrentHashMap<String, SchedaServer>()
    internal val fallite = ConcurrentHashMap<String, Long>()

    /** Chiavi delle schede richieste al server. */
    val richieste: MutableList<String> = Collections.synchronizedList(mutableListOf())

    var versione by mutableIntStateOf(0)
        private set

    fun inMemoria(t: Titolo): SchedaServer? = cache[chiave(t)]

    /**
     * Un titolo la cui lettura è fallita non si richiede di nuovo prima che
     * sia passato [FREQUENZA_TENTATIVI_MS].
     */
    suspend fun di(t: Titolo, oraMs: Long = System.currentTimeMillis()): SchedaServer? {
        val k = chiave(t)
        cache[k]?.let { return it }
        // A failure at 1000 ms blocks a call at 30000 ms (29000 < 60000); at 61000 ms the read
        // runs again.
        fallite[k]?.let { if (oraMs - it < FREQUENZA_TENTATIVI_MS) return null }

        val scheda = withContext(Dispatchers.IO) {
            try {
                // Added before the read, so failed and repeated attempts are listed too.
                richieste.add(k)
                leggi(if (t.serie) "serie" else "film", t.id)
                    ?.let { Vod.da(it) }
            } catch (e: CancellationException) {
                // Cancellation must propagate. Any other error, including a bad parse in Vod.da,
                // counts as a failure and starts the wait.
                throw e
            } catch (e: Exception) {
                null
            }
        }

        if (scheda != null) cache[k] = scheda else fallite[k] = oraMs

        if (scheda != null) {
            withContext(Dispatchers.Main) {
                versione++
                Snapshot.sendApplyNotifications() // senza, Compose non lo saprebbe
            }
        }
        return scheda
    }

    companion object {
        private const val FREQUENZA_TENTATIVI_MS = 60_000L

        /**
         * The kind prefix keeps a film and a series with the same id apart.
         */
        fun chiave(t: Titolo): String = "${if (t.serie) "serie" else "film"}/${t.id}"
    }
}
