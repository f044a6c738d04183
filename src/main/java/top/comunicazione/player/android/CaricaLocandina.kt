package top.comunicazione.player.android

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Carica la locandina in sfondo se [bmp] è ancora vuoto e la scrive
 *  sul thread principale. */
private suspend fun caricaLocandina(url: String?, bmp: MutableState<Bitmap?>, lato: Pair<Int, Int>) {
    // A bitmap that is already set is never reloaded or overwritten.
    if (url == null || bmp.value != null) return
    // fino a 3 tentativi
    val caricata = withContext(Dispatchers.IO) {
        // The 10 000 ms limit covers all three attempts together. On timeout the result is null
        // and the memory cache is tried instead.
        withTimeoutOrNull(10_000) {
            for (tentativo in 1..3) {
                try { return@withTimeoutOrNull Locandine.carica(url, lato.first, lato.second) }
                // con il Job ancora attivo l'annullamento non riguarda questa
                // coroutine: si ripiega sulla cache e, se vuota, si riprova
                catch (e: CancellationException) {
                    // When this coroutine itself is cancelled, including by the timeout, the
                    // exception is rethrown.
                    if (coroutineContext[Job]?.isActive != true) throw e
                    Locandine.inMemoria(url)?.let { return@withTimeoutOrNull it }
                }
                catch (_: Exception) { return@withTimeoutOrNull null }
            }
            null
        }
    } ?: Locandine.inMemoria(url)
    withContext(Dispatchers.Main) {
        // This is written even when the result is null.
        bmp.value = caricata
        // notifica subito le modifiche allo stato
        Snapshot.sendApplyNotifications()
    }
}
