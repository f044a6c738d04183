package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult

import top.comunicazione.player.core.HomeStato

/** Gives the previous key handler back to the activity, outside touch mode. */
internal class TendinaDispose(private val touch: Boolean, private val activity: MainActivity?, private val prima: ((KeyEvent) -> Boolean)?) : DisposableEffectResult { override fun dispose() {
        // Restores prima only outside touch mode. A null prima leaves the activity with no key
        // handler, and a null activity makes this do nothing.
        if (!touch) {
            activity?.suTasto = prima
        }
}
}

/** Saves the list's scroll position into the home state, in touch mode. */
internal class HomeScorrimentoDispose(private val touch: Boolean, private val stato: HomeStato, private val lista: LazyListState) : DisposableEffectResult { override fun dispose() {
        // Only the first visible index is saved, not the offset within it.
        if (touch) {
            stato.scorrimento = lista.firstVisibleItemIndex
        }
}
}
