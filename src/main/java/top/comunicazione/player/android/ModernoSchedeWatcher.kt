/*
 * Fetches the schede data for the backdrop's current title when it is not yet in memory. It then
 * bumps schedeVersione on the main thread so that readers of that counter see a change.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

internal class ModernoSchedeWatcher(
    private val fondale: MutableState<Fondale?>,
    private val schedeVersione: androidx.compose.runtime.MutableIntState,
    private val app: Applicazione,
) {
    suspend fun run() {
        snapshotFlow { titoloDelFondale(fondale)?.id }.collectLatest { pf ->
            if (pf == null) return@collectLatest
            val t = titoloDelFondale(fondale) ?: return@collectLatest
            // If the data is already in memory, there is nothing to fetch or signal.
            if (app.schedeModerno.inMemoria(t) != null) return@collectLatest
            val info = app.schedeModerno.di(t) ?: return@collectLatest
            sulMain { schedeVersione.intValue++ }
        }
    }
}
