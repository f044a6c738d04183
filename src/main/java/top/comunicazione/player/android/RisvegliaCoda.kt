package top.comunicazione.player.android

import kotlinx.coroutines.delay

/** Aspetta fino a [quando], poi libera i tentativi e avanza la coda. */
internal class RisvegliaCoda(
    private val quando: Long,
    private val adesso: Long,
) {
    suspend operator fun invoke() {
        // Waits at least 1 ms, even when the time has already passed.
        delay(maxOf(1L, quando - adesso))
        Locandine.liberaRiprove()
        // The coda advances under the lock; the chosen one runs outside it.
        val chi = synchronized(Locandine.blocco) { Locandine.coda.avanza(Locandine.ora()) }
        Locandine.esegui(chi)
    }
}
