/*
 * Keeps the arguments of Linguette and repeats that call when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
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
) {

    @Composable
    @Suppress("UNCHECKED_CAST")
    operator fun invoke() {
        top.comunicazione.player.android.Linguette(attivo, indice, modifier, testo, function as (Int) -> Unit)
    }
}
