package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.comunicazione.player.core.RigheHome

/** Wiring di cerca: apertura diretta di una riga. */
internal class ModernoContenutoApriDiretta(
    private val app: Applicazione,
    private val scegliSuState: MutableState<String?>,
    private val catLiveState: MutableState<String>,
    private val ammessoLiveState: MutableState<Boolean>,
) : FunctionReferenceImpl(
    2,
    Intrinsics.Kotlin::class.java,
    "apriDiretta",
    "Moderno\$apriDiretta(Ltop/comunicazione/player/android/Applicazione;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/comunicazione/player/core/RigheHome\$Riga;I)V",
    0,
), Function2<RigheHome.Riga, Int, Unit> {
    /**
     * Arity 2 covers the row and its index. The four captured values go before them, in the order
     * the signature string lists.
     */
    override fun invoke(riga: RigheHome.Riga, indice: Int) {
        // The three states are passed as holders, not as their current values.
        PaginaModernoKt.`Moderno$apriDiretta`(
            app, scegliSuState, catLiveState, ammessoLiveState, riga, indice,
        )
    }
}
