package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlinx.coroutines.flow.`FlowKt__DistinctKt$$ExternalSyntheticLambda1`
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

// Contenuto della LazyRow di RigaTitoli: un elemento per titolo e, se richiesto, la tessera "tutto"
class PaginaModernoLambda24(
    private val titoli: List<Titolo>,
    private val mostraTutto: kotlin.Boolean,
    private val attiva: kotlin.Boolean,
    private val homeStato: HomeStato,
    private val indiceRiga: kotlin.Int,
    private val rigaScelta: MutableState<RigheHome.Riga>,
    private val focalizzata: kotlin.Boolean,
    private val compatta: kotlin.Boolean,
    private val etichette: Vetrine.Etichette?,
    private val chiavi: Set<String>,
    private val selezione: kotlin.Pair<Int, DettaglioFilm.Richiesta?>,
    private val evidenzia: kotlin.Boolean,
    private val onApri: kotlin.jvm.functions.Function1<Titolo, kotlin.Unit>,
    private val forma: TessereModerno.Forma,
    private val animata: kotlin.Boolean,
    private val larghezza: kotlin.Int,
    private val altezza: kotlin.Int,
    private val ridotta: kotlin.Boolean,
    private val altreChiavi: Set<String>,
    private val espansa: MutableState<Boolean>
) : kotlin.jvm.functions.Function1<LazyListScope, kotlin.Unit> {
    /**
     * Adds one lazy item per title, then, only when requested and the list is non-empty, one
     * trailing "tutto" tile. An empty list adds nothing.
     */
    override fun invoke(content: LazyListScope) {
        val chiaveTitolo = `FlowKt__DistinctKt$$ExternalSyntheticLambda1`(20)
        // Count, keys, content types and content all read `titoli`. Item index i must mean the
        // same title in every helper, so they must share one list.
        val dimensione = titoli.size
        val chiave = `CercaModernoKt$RigaPillole$lambda$26$lambda$25$$inlined$itemsIndexed$default$1`(chiaveTitolo, titoli, 16)
        val tipoContenuto = `PaginaSerieKt$FilaCast$lambda$90$lambda$89$$inlined$itemsIndexed$default$2`(17, titoli)
        val contenuto = `PaginaModernoKt$RigaTitoli$lambda$333$lambda$332$lambda$331$$inlined$itemsIndexed$default$3`(titoli, attiva, homeStato, indiceRiga, rigaScelta, focalizzata, compatta, etichette, chiavi, selezione, evidenzia, onApri, forma, animata, larghezza, altezza, ridotta, altreChiavi)
        content.items(dimensione, chiave, tipoContenuto, composableLambdaInstance(-1091073711, true, contenuto))
        // "tutto" is a fixed key. LazyList keys must be unique, so no title key in this row may
        // equal it. It is added after the titles, so it always comes last.
        if (mostraTutto && titoli.isNotEmpty()) { val contenutoTutto = `PaginaModernoKt$RigaTitoli$4$5$1$3`(larghezza, altezza, indiceRiga, espansa, titoli, homeStato, attiva); content.item(key = "tutto", content = composableLambdaInstance(1562527699, true, contenutoTutto)) }
    }
}
