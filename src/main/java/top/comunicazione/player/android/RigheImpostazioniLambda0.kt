/*
 * Keeps the arguments of a TitoloUnaRiga call so it can be invoked again; the colour is carried as
 * a Long and rebuilt here.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class RigheImpostazioniLambda0(
    val testo: String,
    val dimensione: Int,
    val spazio: Long,
    val peso: Int,
    val modifier: Modifier,
    val etichetta: String?,
    val changed: Int,
    val changed1: Int,
) {
    /**
     * Calls TitoloUnaRiga again with the stored arguments.
     */
    @Composable
    operator fun invoke() {
        // spazio holds the colour's packed bits, and toULong keeps those bits unchanged, so Color
        // gets the same value back.
        TitoloUnaRiga(
            testo,
            dimensione,
            Color(spazio.toULong()),
            peso,
            modifier,
            etichetta,
        )
        return Unit
    }
}
