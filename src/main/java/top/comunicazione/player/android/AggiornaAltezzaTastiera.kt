package top.comunicazione.player.android

import android.graphics.Rect
import android.view.View

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/**
 * Altezza attuale della tastiera in pixel (0 se chiusa), misurata dal rootView ogni 250 ms come la
 * parte della finestra sotto il frame visibile; sotto il 15% dell'altezza conta come chiusa.
 */
internal suspend fun aggiornaAltezzaTastiera(vista: View, px: MutableState<Int>) {
    val root = vista.rootView
    val r = Rect()
    // Runs until the coroutine is cancelled, which happens at delay.
    while (true) {
        root.getWindowVisibleDisplayFrame(r)
        val h = root.height
        val daSotto = h - r.bottom
        // h > 0 skips a root view not yet laid out.
        val nuova = if (h > 0 && daSotto > h * 0.15f) daSotto else 0
        if (nuova != px.value) px.value = nuova
        delay(250L)
    }
}
