package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.ArchivioModernoStato

/**
 * Restart lambda for PilloleCategorie, repeating the call with the captured stato, espanso
 * and altezza.
 */
class ArchivioModernoLambda9(
    private val stato: ArchivioModernoStato,
    private val espanso: Boolean,
    private val altezza: Float,
) {
    @Composable
    operator fun invoke() {
        PilloleCategorie(stato, espanso, altezza.dp)
    }
}
