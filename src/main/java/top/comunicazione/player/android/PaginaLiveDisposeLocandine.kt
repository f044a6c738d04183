package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult

// Al dispose con classId 2 rilascia la riga in precarica delle locandine vicine;
// gli altri casi non fanno nulla.
internal class PaginaLiveDisposeLocandine(private val classId: Int) : DisposableEffectResult {
    override fun dispose() {
        if (classId == 2) { val precaricaVicine = Locandine.precaricaVicine
        // The row is read under the lock, but it is released outside it.
        val riga = synchronized(precaricaVicine.blocco) { precaricaVicine.riga }
        if (riga != null) precaricaVicine.lascia(riga); return }
    }
}
