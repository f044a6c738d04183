package top.comunicazione.player.core

import top.comunicazione.player.android.RiproduttoreSecondoPiano

/**
 * Il secondo piano: sospende i riproduttori registrati quando l'app esce dal primo piano
 * e al ritorno li riprende, o li abbandona se l'assenza e' durata piu' di 5 minuti.
 */
class SecondoPiano(private val orologio: Orologio) {
    /**
     * Time the app left the foreground, or null while in the foreground. It is volatile so that
     * inSecondoPiano can read it without the lock.
     */
    @Volatile private var dal: Long? = null
    private val registrate = mutableSetOf<RiproduttoreSecondoPiano>()
    private val sospese = mutableListOf<RiproduttoreSecondoPiano>()

    /** Vero se l'app e' attualmente lontana dal primo piano. */
    val inSecondoPiano: Boolean get() = dal != null

    @Synchronized
    fun registra(r: RiproduttoreSecondoPiano) { registrate.add(r) }

    /** L'app torna in primo piano: riprende o abbandona i riproduttori sospesi. Torna false se non era in secondo piano. */
    fun ritorno(): Boolean {
        val parti: List<RiproduttoreSecondoPiano>
        val lontanoMs: Long
        synchronized(this) {
            // Clearing dal under the lock means that only one concurrent call handles the return.
            // Any later call gets false.
            lontanoMs = dal?.let { System.currentTimeMillis() - it } ?: return false
            dal = null
            parti = sospese.toList(); sospese.clear()
        }
        // Sospeso da poco (al piu' 5 minuti): riprende. Lontano da troppo: si torna alla pagina di partenza.
        val riprendi = lontanoMs <= 300_000L
        // Callbacks run outside the lock. An exception from one player is swallowed, so the rest
        // are still handled.
        for (r in parti) {
            try {
                if (riprendi) r.riprendi() else r.abbandonaPerTroppoPrimoPiano()
            } catch (e: Exception) {
            }
        }
        return true
    }

    /** L'app passa in secondo piano: sospende ogni riproduttore registrato. */
    fun versoSecondoPiano() {
        val parti: List<RiproduttoreSecondoPiano>
        synchronized(this) {
            // If the app is already in the background, a repeated call must not move the start
            // time forward.
            if (dal != null) return
            dal = System.currentTimeMillis()
            parti = registrate.toList()
        }
        for (r in parti) {
            val sospeso = try { r.sospendi() } catch (e: Exception) { false }
            // Only players whose sospendi returned true are resumed or abandoned later.
            if (sospeso) synchronized(this) { sospese.add(r) }
        }
    }
}
