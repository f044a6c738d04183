/*
 * When the code screen is disposed, clears the activity's suTasto handler, but only for a non-null
 * activity on a non-touch device.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult

internal class PaginaCodiceDisposeTasto(private val activity: MainActivity?, private val touch: Boolean) : DisposableEffectResult {
    override fun dispose() {
        if (activity != null && !touch) activity.suTasto = null
    }
}
