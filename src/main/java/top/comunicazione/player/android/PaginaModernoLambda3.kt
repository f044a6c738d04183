/*
 * Keeps the nineteen arguments of a ContenutoCerca call, including the search text, the loading
 * and empty flags, the result rows and the callbacks, so the search content can be recomposed from
 * a stored object.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

// Ricompone ContenutoCerca; il flag passato al costruttore non viene usato
class PaginaModernoLambda3(
    private val applicazione: Applicazione,
    private val homeStato: HomeStato,
    private val attiva: kotlin.Boolean,
    private val testo: String,
    private val caricamento: kotlin.Boolean,
    private val vuoto: kotlin.Boolean,
    private val risultati: ArrayList<RigheHome.Riga>,
    private val suggerimento: String,
    private val onTesto: (RigheHome.Riga) -> Unit,
    private val onApri: (String) -> Unit,
    private val onCerca: () -> Unit,
    private val onCancella: () -> Unit,
    private val onChiudi: () -> Unit,
    private val onSposta: (RigheHome.Riga, Int) -> Unit,
    private val squadre: List<RigheHome.Riga>,
    private val onSquadra: (RigheHome.Riga, Int) -> Unit,
    private val onFiltro: (RigheHome.Riga) -> Unit,
    private val cast: List<String>,
    private val consigliati: List<String>,
    changed: kotlin.Int,
    private val variante: kotlin.Int
) {
    @Composable
    operator fun invoke() { when (variante) {
        // Both branches make the same call in the same argument order, so variante does not change
        // the output. risultati is passed as the same ArrayList instance that was captured.
        0 -> ContenutoCerca(applicazione, homeStato, attiva, testo, caricamento, vuoto, risultati, suggerimento, onTesto, onApri, onCerca, onCancella, onChiudi, onSposta, squadre, onSquadra, onFiltro, cast, consigliati)
        else -> ContenutoCerca(applicazione, homeStato, attiva, testo, caricamento, vuoto, risultati, suggerimento, onTesto, onApri, onCerca, onCancella, onChiudi, onSposta, squadre, onSquadra, onFiltro, cast, consigliati)
    } }
}
