package top.comunicazione.player.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Gestisce *una sola operazione di soccorso alla volta*: le chiamate che arrivano mentre un
 * soccorso è in corso ne attendono l'esito tramite [Accesso.soccorsoInCorso]. Se l'ultimo
 * soccorso è partito da meno di 20s non riparte.
 *
 * [scope] serve per avviare la coroutine del soccorso vero.
 */
internal class AccessoSoccorso(private val accesso: Accesso) {
    suspend fun esegui(scope: CoroutineScope): Boolean {
        // A rescue is already running, so wait for it and return its result instead of starting a
        // second one.
        accesso.soccorsoInCorso?.await()?.let { return it }
        val ora = accesso.ora()
        // throttle: non ripartire se l'ultimo soccorso è di meno di 20s fa.
        if (accesso.ultimoSoccorso != null && ora - accesso.ultimoSoccorso!! < 20000L) return false
        val p = accesso.archivio.selezionata()
        val list = accesso.allDns(); val u = p?.playlistUsername; val pw = p?.playlistPassword
        // At least two DNS entries are needed. With only one there is nothing to switch to.
        if (p == null || u.isNullOrEmpty() || pw.isNullOrEmpty() || list.size < 2) return false
        // Stamped before the work starts, so even a failing rescue blocks retries for 20s.
        accesso.ultimoSoccorso = ora
        val attuale = Xui.dnsFor(p, list)   // il DNS da cui stiamo rimbalzando
        fun norm(x: String?): String { val t = (x ?: "").trim(); return if (t.isEmpty()) "" else if (t.endsWith("/")) t else "$t/" }
        val attuNorm = norm(attuale)
        // L'attuale per primo se presente nella lista; il resto dopo.
        val intesta = list.filter { norm(it) == attuNorm } + list.filter { norm(it) != attuNorm }
        // Coroutine condivisa: le chiamate successive ci si agganciano con
        // `accesso.soccorsoInCorso?.await()` anziché lanciarne un'altra.
        val soccorsoDeferred = scope.async { AccessoSoccorsoLavoro(accesso, intesta, u, pw, attuale, p).esegui() }
        accesso.soccorsoInCorso = soccorsoDeferred
        // The finally clears the shared deferred even on exception or cancellation, so later calls
        // never await a finished one.
        return try { soccorsoDeferred.await() } finally { accesso.soccorsoInCorso = null }
    }
}
