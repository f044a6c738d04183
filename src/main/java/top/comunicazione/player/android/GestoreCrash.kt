/*
 * Handles uncaught exceptions by recording the crash exit, logging, and requesting list data
 * before the process is killed.
 */
package top.comunicazione.player.android

import android.util.Log
import kotlinx.coroutines.runBlocking

internal class GestoreCrash(
    private val applicazione: Applicazione,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(filo: Thread, errore: Throwable) {
        runCatching { applicazione.segnaUscita("crash") }
        runCatching { applicazione.crash.registra(errore, Applicazione.modello, if (applicazione.touch) "touch" else "tv", applicazione.ultimaAzione) }
        Log.e("amytv", "errore non gestito", errore)
        runCatching {
            // runBlocking holds the crashing thread until this suspend call returns, so the kill
            // waits for it.
            runBlocking { applicazione.chiediDatiLista() }
        }
        // il processo viene chiuso comunque, anche se i passi precedenti sono falliti
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
