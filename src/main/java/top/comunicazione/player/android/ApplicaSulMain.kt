package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.Snapshot

suspend fun applicaSulMain(applica: () -> Unit) {
    applica()

    // Sends apply notifications for the writes made by applica now.
    Snapshot.sendApplyNotifications()
}
