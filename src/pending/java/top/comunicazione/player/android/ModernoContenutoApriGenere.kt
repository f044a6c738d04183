package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/** Wiring di cerca: apertura di una riga per genere. */
internal class ModernoContenutoApriGenere(
    private val app: Applicazione,
    private val stato: HomeStato,
    private val scegliSuState: MutableState<String?>,
    private val catLiveState: MutableState<String>,
) : FunctionReferenceImpl(
    2,
    Intrinsics.Kotlin::class.java,
    "apriGenere",
    "Moderno\$apriGenere(Ltop/comunicazione/player/android/Applicazione;Ltop/comunicazione/player/core/HomeStato;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/comunicazione/player/core/RigheHome\$Riga;I)V",
    0,
), Function2<RigheHome.Riga, Int, Unit> {
    /**
     * Arity 2 covers the row and its index. app, stato and the two state holders go before them,
     * in the signature string's order.
     */
    override fun invoke(riga: RigheHome.Riga, indice: Int) {
        // scegliSuState and catLiveState are passed as holders, not current values.
        PaginaModernoKt.`Moderno$apriGenere`(
            app, stato, scegliSuState, catLiveState, riga, indice,
        )
    }
}
