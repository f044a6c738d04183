package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.Snapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Esegue [f] e invia subito le notifiche delle modifiche allo stato Compose. */
private suspend fun sulMainCercaSnapshot(
    f: () -> Unit
) = withContext(Dispatchers.Main) {
    // f runs first, so its state writes are included in the notifications.
    f.invoke()
    // Avanza lo snapshot globale se ha modifiche in sospeso.
    Snapshot.sendApplyNotifications()
}
