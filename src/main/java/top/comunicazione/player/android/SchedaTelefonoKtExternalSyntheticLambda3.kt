/*
 * Keeps the arguments of PillolaTelefono and repeats that call when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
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
) {

    @Composable
    @Suppress("UNCHECKED_CAST")
    operator fun invoke() {
        // colore is the raw ARGB value of the tint.
        top.comunicazione.player.android.PillolaTelefono(testo, descrizione, attivo, modifier, function as () -> Unit, Color(colore.toULong()))
    }
}
