/*
 * Keeps the arguments of Linguette and repeats that call with the Composer passed to invoke. The
 * stored changedBase, with its lowest bit set, is turned into the changed flags, and indice2 is
 * passed unchanged as the final argument.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda7(
    private val attivo: Boolean,
    private val indice: Int,
    private val modifier: Modifier,
    private val testo: String,
    private val function: Function1<*,*>,
    private val changedBase: Int,
    private val indice2: Int
) : Function2<Any, Any, Any> {

    override fun invoke(composerArg: Any, flagsArg: Any): Any {
        val composer: Composer = composerArg as Composer
        // For example, a changedBase of 4 gives 4 or 1 = 5 before the update.
        val changed: Int = Updater.updateChangedFlags(changedBase or 1)
        // function is cast to an Int callback without a check, so a mismatch fails only when
        // Linguette calls it.
        top.comunicazione.player.android.Linguette(attivo, indice, modifier, testo, function as Function1<kotlin.Int, Unit>, composer, changed, indice2)
        return Unit
    }
}
