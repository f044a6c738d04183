/*
 * Keeps the arguments of PillolaTelefono-V-9fs2A and repeats that call with a supplied Composer.
 * changedBase becomes the changed flags after bit 0 is set, and indice is passed through unchanged
 * as the last argument.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda3(
    private val testo: String,
    private val descrizione: String,
    private val attivo: Boolean,
    private val modifier: Modifier,
    private val function: Function0<*>,
    private val colore: Long,
    private val changedBase: Int,
    private val indice: Int
) : Function2<Any, Any, Any> {

    override fun invoke(composerArg: Any, flagsArg: Any): Any {
        val composer: Composer = composerArg as Composer
        // For example, a changedBase of 2 becomes 3 before the update.
        val changed: Int = Updater.updateChangedFlags(changedBase or 1)
        // function is cast to Function0<Unit> without a check, and colore is passed on as its raw
        // Long.
        top.comunicazione.player.android.`PillolaTelefono-V-9fs2A`(testo, descrizione, attivo, modifier, function as Function0<Unit>, colore, composer, changed, indice)
        return Unit
    }
}
