/*
 * Calls a composable again with arguments captured at construction, as a composer's restart lambda
 * does. Variant 0 calls Ordine.SchedaTitolo, and any other value calls PulsanteProfili. The
 * generic fields are cast to the target's parameter types, so a mismatch fails only when
 * recomposition runs.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.Titolo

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
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (variante) {
            0 -> {
                val composer = p1 as ComposerImpl
                // Sets the low bit of changed, which Compose uses to force the call, then adjusts
                // the flags with updateChangedFlags; defaultMask is passed through unchanged.
                val aggiornati: Int = Updater.updateChangedFlags(changed or 1)
                Ordine.SchedaTitolo(contenuto as Titolo, selezionato, dettaglio as Modifier, evidenziato,
                    extra as Int?, azione as Pair<*, *>, composer, aggiornati, defaultMask)
                return Unit
            }
            else -> {
                val composer = p1 as ComposerImpl
                val aggiornati: Int = Updater.updateChangedFlags(changed or 1)
                // Same flag handling as variant 0; here the fields are read as three strings and a
                // click callback.
                PulsanteProfili(contenuto as String, selezionato, dettaglio as String, evidenziato,
                    extra as String, azione as () -> Unit, composer, aggiornati, defaultMask)
                return Unit
            }
        }
    }
}
