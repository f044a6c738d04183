package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.CaroselloStato
import top.comunicazione.player.core.Titolo

// classId 0: tapOra contiene la callback corrente, invocata con il titolo target.
// Altri classId: target e' la callback e tapOra la tessera da passarle.
@Suppress("UNCHECKED_CAST")
class RigaTitoliTapLambda(
    private val target: Any,
    private val classId: Int,
    private val tapOra: Any?
) : () -> Unit {
    /**
     * classId must match the argument types; otherwise the unchecked casts throw
     * ClassCastException.
     */
    override fun invoke(): Unit = when (classId) {
        // The state is read at tap time, so a remembered instance calls the latest callback.
        0 -> (tapOra as MutableState<(Titolo) -> Unit>).value(target as Titolo)
        else -> (target as (CaroselloStato.Tessera) -> Unit)(tapOra as CaroselloStato.Tessera)
    }
}
