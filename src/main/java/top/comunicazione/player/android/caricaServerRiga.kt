/*
 * Loads the server entry for a title and stores it in the shared row map under the title id.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

suspend fun caricaServerRiga(
    schede: SchedeModerno,
    titolo: Titolo,
    schedeRiga: SnapshotStateMap<Any, SchedaServer>
) {
    val server = schede.di(titolo)
    // A null result leaves any existing entry for that id untouched.
    if (server != null) {
        schedeRiga.put(titolo.id, server)
    }
}
