/*
 * Holds the arguments for one RigaDiretta call and makes that call when invoked,
 * so the row can be drawn again from the same captured values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

private class RigaDirettaComposable(
    private val app: Applicazione,
    private val riga: RigheHome.Riga,
    private val indiceRicerca: Int,
    private val stato: HomeStato,
    private val mostraFrecce: Boolean,
    private val onFoglia: (Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        RigaDiretta(
            app,
            riga,
            indiceRicerca,
            stato,
            mostraFrecce,
            onFoglia,
        )
    }
}
