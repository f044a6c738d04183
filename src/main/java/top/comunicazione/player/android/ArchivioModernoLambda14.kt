/*
 * Composable body that renders Ordine.StrisceTelefono when classId is 0 and Ordine.Colonne for any
 * other value, passing applicazione and stato through unchanged.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.ArchivioModernoStato

class ArchivioModernoLambda14(
    private val applicazione: Applicazione,
    private val stato: ArchivioModernoStato,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                Ordine.StrisceTelefono(applicazione, stato)
            }
            else -> {
                Ordine.Colonne(applicazione, stato)
            }
        }
    }
}
