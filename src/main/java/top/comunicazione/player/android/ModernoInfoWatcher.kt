/*
 * Loads details for the backdrop's current title into infoCache once per title id, and collapses
 * the expanded plot whenever that id changes.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.flow.collectLatest

internal class ModernoInfoWatcher(
    private val fondale: MutableState<Fondale?>,
    private val infoCache: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val app: Applicazione,
    private val tramaEspansa: MutableState<Boolean>,
) {
    suspend fun run() {
        snapshotFlow { titoloDelFondale(fondale)?.id }.collectLatest { poster ->
            tramaEspansa.value = false
            val t = titoloDelFondale(fondale)
            if (t == null || poster == null || info(infoCache, t) != null) return@collectLatest
            val letta = app.infoTitolo(t) ?: return@collectLatest
            // The key puts "s" before the id for a series and "f" otherwise, so series id 42 is
            // stored as "s42".
            sulMain { infoCache[(if (t.serie) "s" else "f") + poster] = letta }
        }
    }
}
