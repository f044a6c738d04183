package top.comunicazione.player.android

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.layout.PrefetchRequest
import androidx.compose.foundation.lazy.layout.PrefetchScheduler
import top.comunicazione.player.core.Xui

/**
 * Scheduler dei prefetch delle liste lazy: li esegue sul main thread a quanti di circa 8 ms
 * e li rimanda finche' dura la raffica ([Xui.restoRaffica]).
 */
@OptIn(ExperimentalFoundationApi::class)
internal object EsecutoreAnticipo : PrefetchScheduler, Runnable {
    private val principale by lazy { Handler(Looper.getMainLooper()) }

    private val ambito = TastiFondale(0)

    private val coda: ArrayDeque<Pair<PrefetchRequest, IntArray>> = ArrayDeque()

    private var inAttesa = false // true se run() e' gia' in coda sul main
    var scadenza = 0L     // fine del quanto di tempo corrente (System.nanoTime)
    var prima = false     // true mentre run() svuota la coda

    /** Azioni rinviate a fine raffica: le esegue [ripresa]. */
    val rinviate = LinkedHashMap<Any, () -> Unit>()

    /** Attende la fine della raffica, poi esegue e svuota [rinviate]. */
    val ripresa: Runnable = Runnable {
        val attesa = Xui.restoRaffica()
        if (attesa > 0) {
            principale.postDelayed(ripresa, attesa + 20L)
        } else {
            // The actions are copied and the map cleared before running; any added meanwhile stay
            // for a later ripresa.
            val daEseguire = rinviate.values.toList()
            rinviate.clear()
            for (azione in daEseguire) {
                // A failing action does not stop the rest.
                try { azione() } catch (e: Throwable) { }
            }
        }
    }

    override fun run() {
        // Cleared first so schedulePrefetch can post run() again.
        inAttesa = false
        val attesa = Xui.restoRaffica()
        if (attesa <= 0) {
            scadenza = System.nanoTime() + 8_000_000L
            prima = true
            while (coda.isNotEmpty() && (prima || System.nanoTime() < scadenza)) {
                val (pending, canale) = coda.first()
                // A request that throws counts as finished and is removed.
                val resta = try { with(pending) { ambito.execute() } } catch (e: Throwable) { false }
                if (resta) {
                    canale[0] += 1
                    // una richiesta non finita resta in testa, al massimo 40 volte
                    if (canale[0] < 40) break
                }
                // Reached when the request finished, threw, or stayed unfinished 40 times.
                coda.removeFirst()
            }
            prima = false
            // Leftover requests continue on a later turn of the main loop.
            if (coda.isNotEmpty()) {
                inAttesa = true
                principale.post(this)
            }
            return
        }
        // raffica in corso: riprova quando finisce
        if (coda.isNotEmpty()) {
            inAttesa = true
            // Waits the rest of the burst plus 20 ms; for example, 100 ms left gives 120 ms.
            principale.postDelayed(this, attesa + 20L)
        }
    }

    override fun schedulePrefetch(prefetchRequest: PrefetchRequest) {
        coda.addLast(prefetchRequest to IntArray(1))
        // At most one run() is pending on the main thread.
        if (!inAttesa) {
            inAttesa = true
            principale.post(this)
        }
    }
}
