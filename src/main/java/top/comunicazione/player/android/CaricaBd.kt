/*
 * Suspends while chiediBd runs for the pair (s, id), forwarding the other values with s and id
 * moved last.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.SnapshotStateMap

suspend fun caricaBd(
    s: String, id: String,
    bdGeneri: SnapshotStateMap<String, String?>, permessi: List<String>, bdInVolo: HashSet<String>,
    app: Applicazione,
) {
    chiediBd(bdGeneri, permessi, bdInVolo, app, s, id)
    return
}
