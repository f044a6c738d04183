/*
 * On disposal, removes its dialog from the activity's dialoghi collection; a null activity makes
 * this do nothing, whatever classId is.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult

class PopupBaseDisposeEffect(
    private val activity: MainActivity?,
    private val dialogo: MainActivity.Dialogo,
    private val classId: Int,
) : DisposableEffectResult {

    override fun dispose() {
        when (classId) {
            0 -> activity?.dialoghi?.remove(dialogo)
            else -> activity?.dialoghi?.remove(dialogo)
        }
    }
}
