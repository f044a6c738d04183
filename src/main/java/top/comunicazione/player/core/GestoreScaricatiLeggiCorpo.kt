package top.comunicazione.player.core

import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Legge il corpo della risposta chiudendo `file` alla cancellazione.
 */
private suspend fun CoroutineScope.leggiCorpo(
    file: FlussoFile, gia: Long, deposito: Deposito, gestore: GestoreScaricati,
    scaricato: Scaricato, append: Boolean, corpo: InputStream,
    avanzamento: (riga: String, quanto: Float?) -> Unit,
): Pair<*, *> {
    // Una read/write bloccata non risponde alla cancellazione: chiudendo il file fallisce subito.
    val guardia = launch(start = CoroutineStart.UNDISPATCHED) {
        // UNDISPATCHED runs the guard up to awaitCancellation before reading starts, so the close
        // is in place first.
        try {
            awaitCancellation()
        } finally {
            file.close()
        }
    }
    return try {
        withContext(Dispatchers.IO) {
            gestore.leggiCorpo(gia, deposito, scaricato, append, corpo)
        }
    } finally {
        // Cancelling the guard closes the file on every exit, normal completion included.
        guardia.cancel()
    }
}
