/*
 * Stores the values for an editor or a chip composable and draws one of them when invoked. testo,
 * testoSecondario, attivo and modificabile go to both, but in different argument orders.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/**
 * classId 0 draws EditorModerno and any other value draws Ordine.ChipAvatar. The types required of
 * oggetto and oggettoFinale change with the branch.
 */
internal class ProfiliModernoLambda2(
    private val classId: Int,
    private val applicazione: Applicazione,
    private val attivo: Boolean,
    private val testo: String,
    private val testoSecondario: String,
    private val modificabile: Boolean,
    private val oggetto: Any?,
    private val oggettoFinale: Any?,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                // The unchecked cast checks only that oggetto is an ArrayList, so a list holding
                // other element types fails later, where an element is read.
                @Suppress("UNCHECKED_CAST")
                val campi = oggetto as ArrayList<VoceEditor>
                EditorModerno(
                    applicazione,
                    attivo,
                    testo,
                    testoSecondario,
                    campi,
                    modificabile,
                    oggettoFinale as FocusRequester,
                )
            }
            else -> {
                // In this branch oggetto must be the chip's Modifier and oggettoFinale a () ->
                // Unit action.
                @Suppress("UNCHECKED_CAST")
                Ordine.ChipAvatar(
                    applicazione,
                    testo,
                    testoSecondario,
                    attivo,
                    modificabile,
                    oggetto as Modifier,
                    oggettoFinale as () -> Unit,
                )
            }
        }
    }
}
