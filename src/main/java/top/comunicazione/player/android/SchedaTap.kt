/*
 * Handles a tap on a title card: it logs the tap and, only when carichiDelegate is zero, stores
 * section, active list and title id in app.ritornoLista, then opens the title.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.RitornoLista
import top.comunicazione.player.core.Titolo

class SchedaTap(
    private val app: Applicazione,
    private val sezione: String,
    private val t: Titolo,
    private val carichiDelegate: MutableIntState,
    private val attivaDelegate: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        app.azione(sezione, "tap scheda " + t.id)
        if (carichiDelegate.intValue == 0) {
            app.ritornoLista = RitornoLista.Ritorno(sezione, attivaDelegate.value, t.id)
            app.apriScheda(t)
        }
    }
}
