package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

/** Wiring di cerca: apertura dettaglio titolo. */
internal class ModernoContenutoApriTitolo(
    private val app: Applicazione,
    private val pilloleServer: List<CercaPillole.Pillola>,
    private val chiaviCerca: HashMap<String, String>,
    private val piuScelte: List<PiuCercati.Scelta>,
    private val nomiCanali: HashMap<String, String>,
    private val stato: HomeStato,
    private val ritornoSchedaState: MutableState<Triple<String, Int?, Titolo>?>,
    private val touch: Boolean,
    private val schedaSopra: SchedaSopraStato,
    private val paginaCorrente: Pagina,
    private val immaginiRigo: ImmaginiRigo,
    private val animScheda: SchedaSopraAnimazione,
    private val infoCache: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val squadraState: MutableState<Squadre.Squadra?>,
) : (RigheHome.Riga, Titolo) -> Unit {
    /**
     * Arity 2 covers the row and the title. The fourteen captured values go first, in apriTitolo's
     * parameter order, with touch in the place of its tv flag: a tap on the phone opens the sheet as a
     * page (apriScheda), which draws the phone sheet; the sheet over the home is drawn only on TV.
     */
    override fun invoke(riga: RigheHome.Riga, t: Titolo) {
        // Values are forwarded exactly as captured at construction. The three state-related values
        // travel as holders or maps, not snapshots of their contents.
        apriTitolo(
            app, pilloleServer, chiaviCerca, piuScelte, nomiCanali, stato,
            ritornoSchedaState, touch, schedaSopra, paginaCorrente, immaginiRigo, animScheda,
            infoCache, squadraState, riga, t,
        )
    }
}
