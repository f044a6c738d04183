package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.runtime.DisposableEffectResult

// Puts the previous key handler back when the effect leaves the composition
internal class EditorStileDisposable(
        private val activity: MainActivity?,
        private val prima: ((KeyEvent) -> Boolean)?,
) : DisposableEffectResult {
    /**
     * A null prima restores a null handler; a null activity leaves the handler untouched.
     */
    override fun dispose() {
        activity?.suTasto = prima
    }
}
