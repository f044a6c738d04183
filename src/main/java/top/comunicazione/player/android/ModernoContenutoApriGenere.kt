package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/** Wiring di cerca: apertura di una riga per genere. */
internal class ModernoContenutoApriGenere(
    private val app: Applicazione,
    private val stato: HomeStato,
    private val scegliSuState: MutableState<((String) -> Boolean)?>,
    private val catLiveState: MutableState<((String) -> Boolean)?>,
) : (RigheHome.Riga, Int) -> Unit {
    /**
     * Arity 2 covers the row and its index. app, stato and the two state holders go before them,
     * in apriGenere's parameter order.
     */
    override fun invoke(riga: RigheHome.Riga, indice: Int) {
        // scegliSuState and catLiveState are passed as holders, not current values.
        apriGenere(
            app, stato, scegliSuState, catLiveState, riga, indice,
        )
    }
}
