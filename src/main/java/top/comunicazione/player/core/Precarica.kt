package top.comunicazione.player.core

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// -----------------------------------------------------------------------------
//  Le miniature: precarica (e poi spegni) le figure che mancano.
// -----------------------------------------------------------------------------

internal class Precarica {

    /** Una figura da portare in memoria nella grandezza indicata. */
    data class Voce(val url: String, val larghezza: Int, val altezza: Int)

    /**
     * [chiedi] riceve le voci per una chiave: se la chiave cambia, tutto il già avviato
     * si spegne; le voci uscite dalla lista si spengono; le mancanti (o non più attive)
     * partono. [lascia] azzera tutto se la chiave è quella corrente.
     * [carica] porta l'immagine in cache; un'eccezione salta solo quella voce.
     */
    class Esecutore(
        private val scope: CoroutineScope,
        private val carica: suspend (Voce) -> Unit
    ) {
        val blocco = Any()
        var riga: String? = null
        val lavori = LinkedHashMap<String, Job>() // url → lavoro, in ordine di partenza
        val chiesti = AtomicInteger(0)                    // figure richieste in totale
        fun chiedi(chiave: String, da: List<Voce>) {
            val doppiare = mutableListOf<Job>()
            // Jobs to cancel are gathered under the lock and cancelled after it, so their
            // completion handlers, which take the same lock, never run while the map is being
            // rebuilt.
            synchronized(blocco) {
                if (riga != chiave) {
                    // chiave nuova: tutto il già avviato non serve più
                    doppiare.addAll(lavori.values)
                    lavori.clear()
                    riga = chiave
                }
                val attese = da.map { it.url }.toSet()
                // tolgo chi è uscito dalla lista: se era già in scaricamento si ferma, altrimenti che non parta
                for (u in lavori.keys.filter { it !in attese }) lavori.remove(u)?.let { doppiare.add(it) }
                // metto in coda le mancanti, dall'ultima alla prima
                for (v in da.asReversed()) {
                    // A job still running for the same url is kept; a finished or cancelled entry
                    // is replaced by a fresh launch.
                    if (lavori[v.url]?.isActive == true) continue
                    // Counts every launch, including relaunches after a key change.
                    chiesti.incrementAndGet()
                    // Started lazily so the map entry and completion handler exist before the job
                    // can finish and try to remove itself.
                    val lavoro = scope.launch(start = CoroutineStart.LAZY) {
                        try {
                            carica(v)
                        } catch (e: CancellationException) {
                            // Rethrown so cancel() really stops the load instead of being
                            // swallowed below.
                            throw e
                        } catch (e: Throwable) {
                            // miniatura che non si carica → silenzio
                        }
                    }
                    lavori[v.url] = lavoro
                    // toglie la voce solo se nel frattempo non è stata sostituita da un altro lavoro
                    lavoro.invokeOnCompletion { synchronized(blocco) { if (lavori[v.url] === lavoro) lavori.remove(v.url) } }
                    lavoro.start()
                }
            }
            for (lavoro in doppiare) lavoro.cancel()
        }
        fun lascia(chiave: String) {
            val daSpegnere: List<Job>
            synchronized(blocco) {
                // A release for a key that is no longer current does nothing, so it cannot clear
                // jobs of a newer key.
                if (riga != chiave) return
                riga = null
                daSpegnere = lavori.values.toList()
                lavori.clear()
            }
            for (lavoro in daSpegnere) lavoro.cancel()
        }
    }
}
