/*
 * Turns each (s, id) call into a coroutine launched in the captured scope that runs caricaBd with
 * the captured values, so callers need not suspend.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Per ogni coppia (s, id) avvia nello [scope] una coroutine che chiama [caricaBd].
 */
class CaricaBdLambda(
scope: CoroutineScope, bdGeneri: SnapshotStateMap<String, String?>, permessi: List<String>, bdInVolo: HashSet<String>, app: Applicazione
) : (String, String) -> Unit {
    private val scope = scope
    private val bdGeneri = bdGeneri
    private val permessi = permessi
    private val bdInVolo = bdInVolo
    private val app = app
    override fun invoke(s: String, id: String) {
        return top.comunicazione.player.android.CaricaBdLambda.avvia(
            scope,
            bdGeneri,
            permessi,
            bdInVolo,
            app,
            s,
            id,
        )
    }

    private companion object {
        fun avvia(
            scope: CoroutineScope,
            bdGeneri: SnapshotStateMap<String, String?>,
            permessi: List<String>,
            bdInVolo: HashSet<String>,
            app: Applicazione,
            s: String,
            id: String
        ) {
            // launch returns at once, so invoke does not wait for the load or see its errors; each
            // call starts its own coroutine, even for a pair already requested, and cancelling the
            // scope cancels the ones still running.
            scope.launch {
                 caricaBd(s, id, bdGeneri, permessi, bdInVolo, app)
            }
            return
        }
    }
}
