package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlinx.coroutines.flow.`FlowKt__DistinctKt$$ExternalSyntheticLambda1`
import top.comunicazione.player.core.GraficaCategorieStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

// Contenuto della LazyRow: un elemento per titolo
class PaginaModernoLambda29(
    private val titoli: List<Titolo>,
    private val attiva: kotlin.Boolean,
    private val homeStato: HomeStato,
    private val indiceRiga: kotlin.Int,
    private val grafica: GraficaCategorieStato,
    private val larghezza: kotlin.Int,
    private val rigaScelta: MutableState<RigheHome.Riga>
) : kotlin.jvm.functions.Function1<LazyListScope, kotlin.Unit> {
    /**
     * Same layout as the titles row, but with no trailing tile. An empty list adds no items.
     */
    override fun invoke(content: LazyListScope) {
        val chiaveTitolo = `FlowKt__DistinctKt$$ExternalSyntheticLambda1`(21)
        val dimensione = titoli.size
        // Keys, content types and item count come from the same `titoli`. Index i refers to the
        // same title in each, and duplicate title keys would break the LazyList key uniqueness
        // rule.
        val chiave = `CercaModernoKt$RigaPillole$lambda$26$lambda$25$$inlined$itemsIndexed$default$1`(chiaveTitolo, titoli, 15)
        val tipoContenuto = `PaginaSerieKt$FilaCast$lambda$90$lambda$89$$inlined$itemsIndexed$default$2`(16, titoli)
        val contenuto = `RigaSquadreKt$RigaSquadre$lambda$10$lambda$9$lambda$8$$inlined$items$default$4`(titoli, attiva, homeStato, indiceRiga, grafica, larghezza, rigaScelta)
        content.items(dimensione, chiave, tipoContenuto, composableLambdaInstance(-1091073711, true, contenuto))
    }
}
