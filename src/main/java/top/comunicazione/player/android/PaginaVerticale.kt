/*
 * Renders one vertical row per settings section, showing its title and value.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.comunicazione.player.core.ArchivioStatoLambda7

/** Una riga verticale per ogni sezione delle impostazioni. */
@Composable
fun ColumnScope.PaginaVerticale(sezioni: ArrayList<SezioneImp>, app: Applicazione, stato: ImpostazioniVerticaliStato) {
    // The action is remembered per app, section and state, so recompositions with the same inputs
    // reuse it, and ArchivioStatoLambda7 is only built when the row's action runs.
    sezioni.forEach { imp ->
        RigaVerticale(
            imp.titolo,
            "impostazioni-sezione-${imp.id}",
            null,
            imp.valore,
            azione = remember(app, imp, stato) { { ArchivioStatoLambda7(app, imp, stato, 3)() } },
        )
    }
}
