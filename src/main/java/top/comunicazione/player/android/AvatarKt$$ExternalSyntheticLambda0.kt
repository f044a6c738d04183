package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Captures every argument of an AvatarTondo call so the same call can be replayed with the same
 * values.
 */
class `AvatarKt$$ExternalSyntheticLambda0`(
    val nome: String,
    val dimensione: Int,
    val iniziali: String,
    val evidenziato: Boolean,
    val attivo: Boolean,
    val modificatore: Modifier?,
    val selezionato: Boolean,
) {
    @Composable
    operator fun invoke() {
        AvatarTondo(nome, dimensione, iniziali, evidenziato, attivo, modificatore, selezionato)
    }
}
