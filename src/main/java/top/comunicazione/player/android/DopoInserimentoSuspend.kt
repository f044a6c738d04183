package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/** Dopo l'inserimento attende (al massimo 20 secondi) la registrazione dal server,
 *  poi fa un giro di portabilità. */
internal class DopoInserimentoSuspend(
    private val applicazione: Applicazione,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Only an unregistered application waits, for at most 20000 ms; on timeout the giro still
        // runs.
        if (!applicazione.registrataDalServer) {
            // trySend never suspends, so the wake-up cannot delay the wait.
            applicazione.svegliaRegistrazione.trySend(Unit)
            withTimeoutOrNull(20000L) { applicazione.registrazioneFatta.await() }
        }
        return applicazione.portabilita.giro(true)
    }
}
