/*
 * Intercepts nested scrolling so the sheet offset spostPx absorbs drags before the active list
 * does, clamped between zero and altezzaSupPx. On a fling it hands off to SchedaTelefonoLayout,
 * either finishing the drag or snapping to the upper quadro, and claims the whole velocity in
 * those cases. Post-scroll and post-fling consume nothing.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import top.comunicazione.player.core.QuadriScheda

public class SchedaTelefonoConnessione(
    private val serie: Boolean,
    private val quadri: QuadriScheda,
    private val listaEpisodi: LazyListState,
    private val lista: LazyListState,
    private val spostPx: MutableState<Float>,
    private val altezzaSupPx: MutableState<Float>,
    private val animazione: MutableState<Number>,
) : NestedScrollConnection {
    public override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // For a series on tab 0 the episode list is checked, otherwise the general list; only
        // whether it sits at the very top matters here.
        val listaAttiva =
            if (serie && quadri.linguetta == 0) listaEpisodi
            else lista
        val inCima =
            listaAttiva.firstVisibleItemIndex == 0 && listaAttiva.firstVisibleItemScrollOffset == 0
        val verso =
            if (SchedaTelefonoLayout.invokeLambda2(spostPx) < SchedaTelefonoLayout.invokeLambda8(altezzaSupPx) && available.y < 0f) available.y
            else if (quadri.quadro == QuadriScheda.Quadro.INFERIORE && inCima && available.y > 0f) available.y
            else 0f
        if (verso == 0f) return Offset.Zero
        val prima = spostPx.value
        // The offset moves against the scroll delta and is clamped: with spostPx 100, altezzaSupPx
        // 300 and available.y -50, nuovo is 150.
        val nuovo = (prima + (-verso)).coerceIn(0f, altezzaSupPx.value)
        spostPx.value = nuovo
        // Returning prima minus nuovo reports only the part actually absorbed, so a clamped delta
        // leaves the rest to the list.
        return Offset(0f, prima - nuovo)
    }

    public override suspend fun onPreFling(available: Velocity): Velocity {
        if (SchedaTelefonoLayout.invokeLambda2(spostPx) > 0f && spostPx.value < SchedaTelefonoLayout.invokeLambda8(
                altezzaSupPx
            )
        ) {
            SchedaTelefonoLayout.fineTrascinamento(
                quadri = quadri,
                spostPx = spostPx,
                animazione = animazione,
                altezzaSupPx = altezzaSupPx,
                velocitaPx = available.y,
            )
            return available
        }
        // A fully collapsed offset while on the lower quadro snaps to the upper one.
        if (spostPx.value <= 0f && quadri.quadro == QuadriScheda.Quadro.INFERIORE) {
            SchedaTelefonoLayout.scattaA(
                quadri = quadri,
                animazione = animazione,
                destinazione = QuadriScheda.Quadro.SUPERIORE,
            )
            return available
        }
        return Velocity.Zero
    }

    public override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset = Offset.Zero

    public override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity =
        Velocity.Zero
}
