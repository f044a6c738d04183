package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.RigheHome

/** Una voce della lista dei risultati: la [RigheHome.Riga] disegnata con [Ordine.RigaCerca]. */
internal class PaginaCercaRigaItem(
    private val items: List<*>,
    private val app: Applicazione,
    private val stato: CercaStato,
    private val touch: Boolean,
    private val pillole: List<*>,
    private val suCella: Function2<*, *, *>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This cast throws if the item at index is not a RigheHome.Riga.
        val riga = items[index] as RigheHome.Riga
        // La callback della cella si ricrea solo se cambiano suCella o l'indice.
        val suIndice = remember(suCella, index) { PaginaCercaRigaLambda(index, 0, suCella) }
        Ordine.RigaCerca(app, riga, index, stato, touch, pillole) { suIndice(it) }
    }
}
