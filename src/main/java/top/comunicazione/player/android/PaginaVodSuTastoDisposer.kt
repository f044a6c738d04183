/*
 * Clears the activity's key handler when a disposable effect leaves composition. Pages pass a
 * classId, but every branch sets suTasto to null. The effect that set the handler therefore always
 * leaves the activity without one once it is disposed.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult

class PaginaVodSuTastoDisposer(
    private val activity: MainActivity,
    private val classId: Int,
) : DisposableEffectResult {
    /**
     * Runs when the owning effect leaves composition or restarts with new keys.
     */
    override fun dispose() {
        // The value of classId does not change the result: all branches, including else, clear the
        // same field.
        when (this.classId) {
            0 -> activity.suTasto = null
            1 -> activity.suTasto = null
            2 -> activity.suTasto = null
            3 -> {
                if (activity != null) activity.suTasto = null
            }

            4 -> activity.suTasto = null
            5 -> activity.suTasto = null
            6 -> activity.suTasto = null
            7 -> activity.suTasto = null
            8 -> activity.suTasto = null
            9 -> activity.suTasto = null
            10 -> activity.suTasto = null
            11 -> activity.suTasto = null
            12 -> activity.suTasto = null
            13 -> activity.suTasto = null
            14 -> activity.suTasto = null
            15 -> activity.suTasto = null
            else -> activity.suTasto = null
        }
    }
}

// Nomi con cui le pagine chiamano lo stesso rilascio del gestore dei tasti.
typealias PaginaVodOnDispose = PaginaVodSuTastoDisposer
typealias PaginaVodKtOnDispose = PaginaVodSuTastoDisposer
