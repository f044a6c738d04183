/*
 * Applies a pending selection from selezionaTitoloIn to HomeStato. It resolves the selection's
 * riga id and titolo to a row and a column, then focuses them.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.Triple
import kotlin.jvm.functions.Function0
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

private class SelezionaTitoloAction(
    private val selezionaTitoloIn: MutableState<Triple<String, Number, Titolo>?>,
    private val righeTv: ArrayList<RigheHome.Riga>,
    private val stato: HomeStato,
    private val titoliCache: SnapshotStateMap<String, List<Titolo>>,
) : Function0<Unit> {
    override fun invoke() {
        val value = selezionaTitoloIn.value
        if (value == null) return
        val (rigaId, response, titolo) = value
        val rigaIdx = righeTv.indexOfFirst { it.id == rigaId }
        // An id that is not in righeTv leaves the state untouched.
        if (rigaIdx < 0) return
        val idx = response.toInt()
        val riga = righeTv[rigaIdx]
        val colonne = titoliDi(titoliCache, riga).orEmpty()
        // A cached title with the same id and serie wins. Otherwise the index is clamped, so index
        // 9 among five titles gives 4 and an empty list gives 0.
        val colonnaIdx = colonne
            .indexOfFirst { it.id == titolo.id && it.serie == titolo.serie }
            .let { trovato ->
                if (trovato >= 0) trovato else idx.coerceIn(0, (colonne.size - 1).coerceAtLeast(0))
            }
        // tocca runs only when the row, or the column within it, actually differs.
        if (stato.riga != rigaIdx || stato.colonna(stato.riga) != colonnaIdx) {
            stato.tocca(rigaIdx, colonnaIdx)
        }
    }

}
