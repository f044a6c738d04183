package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.MenuTelecomando

/** Closes the remote-control menu, then bumps the page's refresh counter; [classId] selects the page. */
class PaginaVodLambda4(
    val telecomando: MenuTelecomando,
    val uiTick: MutableIntState,
    val classId: Int
) : Function0<Unit> {
    /**
     * Every branch closes the menu first and then triggers a redraw. The branches differ only in
     * which page's refresh helper they use.
     */
    override fun invoke() {
        when (this.classId) {
            0 -> {
                telecomando.aperto = false
                // Bumps the counter by one, for example from 3 to 4, so the page recomposes with
                // the menu closed.
                uiTick.intValue = uiTick.intValue + 1
            }
            1 -> {
                telecomando.aperto = false
                Ordine.`PaginaArchivio$ridisegna`(uiTick)
            }
            2 -> {
                telecomando.aperto = false
                uiTick.intValue = uiTick.intValue + 1
            }
            3 -> {
                telecomando.aperto = false
                paginaLiveRidisegna(uiTick)
            }
            4 -> {
                telecomando.aperto = false
                uiTick.intValue = uiTick.intValue + 1
            }
            else -> {
                // classId 5 and any other unlisted value end up here.
                telecomando.aperto = false
                uiTick.intValue = uiTick.intValue + 1
            }
        }
    }
}
