package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

// Chiede il fuoco al riquadro del PIN un fotogramma dopo, solo se
// fuocoAlPin è positivo.
internal suspend fun fuocoPinRitardato(fuocoPin: FocusRequester, fuocoAlPin: MutableIntState) {
    // Zero or negative returns at once, without waiting for a frame.
    if (fuocoAlPin.intValue <= 0) return
    // Attende il prossimo fotogramma prima di chiedere il fuoco.
    withFrameNanos { }
    // requestFocus throws IllegalStateException while the requester is not attached yet; ignoring
    // it leaves focus unchanged instead of ending the coroutine.
    try { fuocoPin.requestFocus() } catch (_: IllegalStateException) { /* riquadro non ancora agganciato: si lascia stare */ }
}
