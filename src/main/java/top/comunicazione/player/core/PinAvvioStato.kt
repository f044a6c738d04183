package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stato del tastierino del PIN all'ingresso nel profilo: [spento] mentre i tentativi sono
 * bloccati, [fuoco] il tasto col fuoco (12 = fuori dal tastierino).
 */
class PinAvvioStato {
    var spento by mutableStateOf(false)
    var fuoco by mutableIntStateOf(0)
    private var inattivita: Job? = null

    /** Riparte l'attesa d'inattività: dopo 30 s senza tasti il fuoco torna sul primo tasto. */
    fun svuotaInattivita(scope: CoroutineScope) {
        inattivita?.cancel()
        inattivita = scope.launch { delay(30_000L); fuoco = 0 }
    }

    companion object {
        /** I tasti del tastierino, tre per riga. */
        val TASTI = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "⌫", "0", "OK")
    }
}
