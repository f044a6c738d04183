/*
 * Holds the arguments for one RigaDiretta call and makes that call when invoked with a composer,
 * so the row can be drawn again from the same captured values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.functions.Function2
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

private class RigaDirettaComposable(
    private val app: Applicazione,
    private val riga: RigheHome.Riga,
    private val indiceRicerca: Int,
    private val stato: HomeStato,
    private val mostraFrecce: Boolean,
    private val onFoglia: (Titolo) -> Unit,
    // Passed by the caller but not used.
    up: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // The flags always come from the constant 1, whatever the changed argument holds.
        RigaDiretta(
            app,
            riga,
            indiceRicerca,
            stato,
            mostraFrecce,
            onFoglia,
            composer,
            Updater.updateChangedFlags(1),
        )
    }
}
