package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/**
 * classId 0 draws EditorModerno and any other value draws Ordine.ChipAvatar. The types required of
 * oggetto and oggettoFinale change with the branch, and p2 is ignored.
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
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any {
        when (classId) {
            0 -> {
                val composer = p1 as ComposerImpl
                val changed = updateChangedFlags(12583297)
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
                    composer,
                    changed,
                )
            }
            else -> {
                val composer = p1 as ComposerImpl
                val changed = updateChangedFlags(1)
                @Suppress("UNCHECKED_CAST")
                Ordine.ChipAvatar(
                    applicazione,
                    testo,
                    testoSecondario,
                    attivo,
                    modificabile,
                    oggetto as Modifier,
                    oggettoFinale as () -> Unit,
                    composer,
                    changed,
                )
            }
        }
        return Unit
    }
}
