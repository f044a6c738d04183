/*
 * Captures the fourteen arguments of a RigaTitoli call so the row can be recomposed from a stored
 * object. The onCambio, onAzione and onApri callbacks reach RigaTitoli exactly as they were
 * passed.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

// Ricompone RigaTitoli con i parametri catturati
class PaginaModernoLambda20(
    private val riga: RigheHome.Riga,
    private val indice: kotlin.Int,
    private val titoli: List<Titolo>,
    private val homeStato: HomeStato,
    private val attiva: kotlin.Boolean,
    private val focalizzata: kotlin.Boolean,
    private val etichette: Vetrine.Etichette?,
    private val onCambio: (Titolo) -> Float?,
    private val onAzione: () -> Unit,
    private val selezione: Pair<Set<String>, Set<String>>,
    private val chiavi: Set<String>,
    private val altreChiavi: Set<String>,
    private val evidenzia: kotlin.Boolean,
    private val onApri: (Titolo) -> Unit,
    private val changed: kotlin.Int,
    private val defaults: kotlin.Int,
    private val variante: kotlin.Int
) {
    @Composable
    operator fun invoke() { when (variante) {
        // Both branches make the same call with the same argument order, so every variante draws
        // the same row. changed and defaults are held but not forwarded.
        0 -> RigaTitoli(riga, indice, titoli, homeStato, attiva, focalizzata, etichette, onCambio, onAzione, selezione, chiavi, altreChiavi, evidenzia, onApri)
        else -> RigaTitoli(riga, indice, titoli, homeStato, attiva, focalizzata, etichette, onCambio, onAzione, selezione, chiavi, altreChiavi, evidenzia, onApri)
    } }
}
