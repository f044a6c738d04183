/*
 * Calls a composable again with arguments captured at construction. Variant 0 calls
 * Ordine.SchedaTitolo, and any other value calls PulsanteProfili. The generic fields are cast to the
 * target's parameter types, so a mismatch fails only when it runs.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

/** Ricompone SchedaTitolo (variante 0) o PulsanteProfili (altre varianti) con gli argomenti catturati. */
@Suppress("UNCHECKED_CAST")
class PaginaVodLambda52(
    private val contenuto: Any?,
    private val selezionato: Boolean,
    private val dettaglio: Any?,
    private val evidenziato: Boolean,
    private val extra: Any?,
    private val azione: Any?,
    private val changed: Int,
    private val defaultMask: Int,
    private val variante: Int,
) {
    @Composable
    operator fun invoke() {
        when (variante) {
            0 -> {
                Ordine.SchedaTitolo(contenuto as Titolo, selezionato, dettaglio as Modifier, evidenziato,
                    extra as Int?, azione as Pair<Vetrine.Etichette.Tipo, String>?)
            }
            else -> {
                // Here the fields are read as three strings and a click callback.
                PulsanteProfili(contenuto as String, selezionato, dettaglio as String, evidenziato,
                    extra as String, azione as () -> Unit)
            }
        }
    }
}
