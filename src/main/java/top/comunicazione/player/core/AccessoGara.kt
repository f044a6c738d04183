package top.comunicazione.player.core

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Gara tra i DNS. Il DNS che ha funzionato l'ultima volta parte da solo, poi
 * il resto in gruppi di 5 in parallelo. Il gruppo successivo parte solo quando
 * tutto il gruppo corrente è fallito (per il ricordato da solo anche dopo 2 s).
 * Se il preferito è in gara, un accesso riuscito su un altro DNS resta di
 * riserva finché il preferito non risponde o cade.
 */
internal suspend fun gara(
    dns: List<String>,
    ricordato: String?,
    preferito: String?,
    accesso: Accesso,
    u: String,
    p: String,
    prove: MutableList<AccessoDns.ProvaDns>?
): Pair<Pair<String, Map<String, Any?>>?, List<String>> = coroutineScope {
    val ordinati = dns.toMutableList()
    val caldo = if (ricordato.isNullOrEmpty()) {
        -1
    } else {
        // Comparison goes through norm, so surrounding spaces or a missing trailing slash still
        // match.
        ordinati.indexOfFirst { norm(it) == norm(ricordato) }
    }
    val gruppi: MutableList<List<String>> = mutableListOf()
    // Removing the remembered DNS keeps it out of the chunks, so it is never tried twice. Example:
    // 12 addresses with the remembered one present give groups of 1, 5, 5 and 1.
    if (caldo >= 0) gruppi.add(listOf(ordinati.removeAt(caldo)))
    gruppi.addAll(ordinati.chunked(5))

    val inGara = !preferito.isNullOrEmpty() &&
        dns.any { norm(it) == norm(preferito) }
    var riserva: Pair<String, Map<String, Any?>>? = null
    var preferitoCaduto = !inGara // senza preferito in gara non si aspetta nessuno
    val esiti = Collections.synchronizedList(mutableListOf<String>())
    val risultato = CompletableDeferred<Pair<String, Map<String, Any?>>?>()
    val jobs = CopyOnWriteArrayList<Job>()
    val chiave = Any()
    var inVolo = 0
    var prossima = 0

    // Gruppi esauriti e nessuna prova in volo: chiude con la riserva (anche null).
    fun fine() =
        synchronized(chiave) { if (prossima >= gruppi.size && inVolo == 0) risultato.complete(riserva) }

    fun lancia() {
        // Once a winner exists, no further group is started.
        if (risultato.isCompleted) return
        val gruppo: List<String>
        val caldoSolo: Boolean
        synchronized(chiave) {
            if (prossima >= gruppi.size) {
                gruppo = emptyList()
                caldoSolo = false
            } else {
                gruppo = gruppi[prossima]
                caldoSolo = (prossima == 0 && !ricordato.isNullOrEmpty() &&
                    gruppo.size == 1 && norm(gruppo[0]) == norm(ricordato))
                // inVolo is raised under the lock before any launch, so fine cannot close the race
                // while this group's attempts are still starting.
                prossima++
                inVolo += gruppo.size
            }
        }
        if (gruppo.isEmpty()) {
            fine()
            return
        }

        val rimasti = AtomicInteger(gruppo.size)
        val avanzato = AtomicBoolean(false)
        // Fa partire il gruppo successivo una volta sola.
        val vaiAvanti = { if (avanzato.compareAndSet(false, true)) lancia() }

        if (caldoSolo) {
            // The 2 s timer and the failure of the remembered DNS both call vaiAvanti; the
            // avanzato flag lets only the first one start the next group.
            jobs.add(launch { delay(2000); vaiAvanti() })
        }
        gruppo.forEach { d ->
            jobs.add(launch {
                val (mappa, errore) = accesso.provaUno(d, u, p, prove)
                val vincitore = synchronized(chiave) {
                    inVolo--
                    if (mappa != null && (preferitoCaduto || eIlPreferito(preferito, d, inGara))) {
                        d to mappa
                    } else if (mappa != null) {
                        if (riserva == null) riserva = d to mappa
                        null
                    } else if (eIlPreferito(preferito, d, inGara)) {
                        // il preferito è caduto: vale la riserva
                        preferitoCaduto = true
                        // The reserve may be null; then the failure is recorded like any other.
                        riserva
                    } else {
                        null
                    }
                }
                if (vincitore != null) {
                    risultato.complete(vincitore)
                    return@launch
                }
                // Failures and successes kept as reserve count toward starting the next group.
                if (mappa == null) esiti.add(errore ?: "risposta non valida")
                if (rimasti.decrementAndGet() == 0) vaiAvanti()
                fine()
            })
        }
    }

    if (gruppi.isEmpty()) risultato.complete(null) else lancia()
    val esito = risultato.await()
    jobs.forEach(Job::cancel) // ferma le prove rimaste indietro
    esito to esiti.toList()
}

/** Vero se [dns] è il preferito e il preferito è in gara. */
private fun eIlPreferito(preferito: String?, dns: String?, inGara: Boolean): Boolean {
    if (!inGara) return false
    return norm(dns) == norm(preferito)
}

/** Indirizzo senza spazi e con la `/` finale; vuoto resta vuoto. */
private fun norm(s: String?): String {
    val t = (s ?: "").trim()
    // Example: " a.b " and "a.b/" both give "a.b/".
    return if (t.isEmpty()) "" else if (t.endsWith("/")) t else "$t/"
}
