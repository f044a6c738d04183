package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.RigheHome

/** Wiring di cerca: apertura diretta di una riga. */
internal class ModernoContenutoApriDiretta(
    private val app: Applicazione,
    private val scegliSuState: MutableState<Diretta.Scelta?>,
    private val catLiveState: MutableState<Set<String>?>,
    private val ammessoLiveState: MutableState<List<Categoria>?>,
) : (RigheHome.Riga, Int) -> Unit {
    /**
     * Arity 2 covers the row and its index. The four captured values go before them, in
     * apriDiretta's parameter order.
     */
    override fun invoke(riga: RigheHome.Riga, indice: Int) {
        // The three states are passed as holders, not as their current values.
        apriDiretta(
            app, scegliSuState, catLiveState, ammessoLiveState, riga, indice,
        )
    }
}
