package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.Snapshot
import kotlinx.coroutines.CoroutineScope

private class SulMainSchedaLambda(
  private val f: () -> Unit
) {
  /**
   * Runs f first, so the notification includes any state it writes.
   */
  suspend fun CoroutineScope.invoke() {
    f()
    // Se lo snapshot globale ha modifiche in sospeso, le notifica subito agli osservatori
    Snapshot.sendApplyNotifications()
  }
}
