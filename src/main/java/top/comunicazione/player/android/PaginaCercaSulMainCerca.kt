package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.Snapshot

/** Esegue [f] e invia subito le notifiche delle modifiche allo stato Compose. */
private suspend fun sulMainCercaSnapshot(
    f: () -> Unit
) {
    // f runs first, so its state writes are included in the notifications.
    f.invoke()
    // Avanza lo snapshot globale se ha modifiche in sospeso.
    Snapshot.sendApplyNotifications()
}
