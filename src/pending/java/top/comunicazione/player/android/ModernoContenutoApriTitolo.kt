package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Titolo

/** Wiring di cerca: apertura dettaglio titolo. */
internal class ModernoContenutoApriTitolo(
    private val app: Applicazione,
    private val pilloleServer: List<String>,
    private val chiaviCerca: HashMap<String, String>,
    private val piuScelte: List<*>,
    private val nomiCanali: HashMap<String, String>,
    private val stato: HomeStato,
    private val ritornoSchedaState: MutableState<String?>,
    private val touch: Boolean,
    private val schedaSopra: SchedaSopraStato,
    private val paginaCorrente: Pagina,
    private val immaginiRigo: ImmaginiRigo,
    private val animScheda: SchedaSopraAnimazione,
    private val infoCache: SnapshotStateMap<*, *>,
    private val fondaleState: MutableState<String?>,
) : FunctionReferenceImpl(
    2,
    Intrinsics.Kotlin::class.java,
    "apriTitolo",
    "Moderno\$apriTitolo(Ltop/comunicazione/player/android/Applicazione;Ljava/util/List;Ljava/util/HashMap;Ljava/util/List;Ljava/util/HashMap;Ltop/comunicazione/player/core/HomeStato;Landroidx/compose/runtime/MutableState;ZLtop/comunicazione/player/core/SchedaSopraStato;Ltop/comunicazione/player/core/Pagina;Ltop/comunicazione/player/android/ImmaginiRigo;Ltop/comunicazione/player/android/SchedaSopraAnimazione;Landroidx/compose/runtime/snapshots/SnapshotStateMap;Landroidx/compose/runtime/MutableState;Ltop/comunicazione/player/core/RigheHome\$Riga;Ltop/comunicazione/player/core/Titolo;)V",
    0,
), Function2<RigheHome.Riga, Titolo, Unit> {
    /**
     * Arity 2 covers the row and the title. The fourteen captured values go first, in the order
     * the signature string lists, with touch as its Z entry. Changing a parameter means changing
     * that string to match.
     */
    override fun invoke(riga: RigheHome.Riga, t: Titolo) {
        // Values are forwarded exactly as captured at construction. The three state-related values
        // travel as holders or maps, not snapshots of their contents.
        PaginaModernoKt.`Moderno$apriTitolo`(
            app, pilloleServer, chiaviCerca, piuScelte, nomiCanali, stato,
            ritornoSchedaState, touch, schedaSopra, paginaCorrente, immaginiRigo, animScheda,
            infoCache, fondaleState, riga, t,
        )
    }
}
