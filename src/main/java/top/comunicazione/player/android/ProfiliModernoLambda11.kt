/*
 * Passes the stored profile-list values to ProfiliModerno when invoked as a composable with
 * classId 0, and to ProfiliTelefono for any other classId. What extra must hold depends on the
 * branch: a SceltaProfiloStato for the first and a (ProfiliListe.Voce) -> Unit for the second. A
 * mismatched value fails with ClassCastException during composition.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.ProfiliListe
import top.comunicazione.player.core.SceltaProfiloStato

internal class ProfiliModernoLambda11(
    private val classId: Int,
    private val applicazione: Applicazione,
    private val profili: List<Playlist>,
    private val elenco: List<ProfiliListe.Voce>,
    private val coppia: Pair<Int, Int>?,
    private val elencoSecondario: List<Pair<String, () -> Any?>>,
    private val attivo: Boolean,
    private val callback: (ProfiliListe.Voce) -> Unit,
    private val extra: Any?,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                ProfiliModerno(
                    applicazione,
                    profili,
                    elenco,
                    extra as SceltaProfiloStato,
                    coppia,
                    elencoSecondario,
                    attivo,
                    callback,
                )
            }
            else -> {
                // Here extra goes last, after callback, whereas ProfiliModerno takes it fourth,
                // before coppia.
                ProfiliTelefono(
                    applicazione,
                    profili,
                    elenco,
                    coppia,
                    elencoSecondario,
                    attivo,
                    callback,
                    extra as (ProfiliListe.Voce) -> Unit,
                )
            }
        }
    }
}
