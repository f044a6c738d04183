/*
 * On disposal, and only when mio is true, puts back the key handler that was active before and
 * closes the remote-control menu.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.runtime.DisposableEffectResult

import top.comunicazione.player.core.MenuTelecomando

class PuntiniDisposeEffect(
    private val mio: Boolean,
    private val activity: MainActivity?,
    private val prima: ((KeyEvent) -> Boolean)?,
    private val telecomando: MenuTelecomando,
) : DisposableEffectResult {

    override fun dispose() {
        if (mio) {
            activity!!.suTasto = prima
            // Only an open menu gets back(), so disposal never backs out of one that is already
            // closed.
            if (telecomando.aperto) {telecomando.back()}
        }
    }
}
