/*
 * Runs the block on the main dispatcher, then flushes snapshot apply notifications so observers
 * see the changes.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.Snapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applicaSulMain(applica: () -> Unit) = withContext(Dispatchers.Main) {
    applica()

    Snapshot.sendApplyNotifications()
}
