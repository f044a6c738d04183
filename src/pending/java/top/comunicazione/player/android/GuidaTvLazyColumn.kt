package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl

import java.util.ArrayList

import top.comunicazione.player.core.LiveStato

class GuidaTvLazyColumn(
    val righe: ArrayList<top.comunicazione.player.core.GuidaElenco.Riga>,
    val stato: LiveStato,
    val fuoco: top.comunicazione.player.core.GuidaFuoco,
    val elenco: top.comunicazione.player.core.GuidaElenco,
    val categoriaAttiva: Int,
    val applicazione: Applicazione,
    val adesso: Long,
    val profiloAvatar: String,
    val onScegli: (top.comunicazione.player.core.Guida.Riga, Int) -> Unit,
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(scope: LazyListIntervalContent) {
        // One item per row, keyed by chiaveRiga. Keys must be unique within righe or the lazy list
        // throws. Content type is always null.
        scope.items(
            righe.size,
            { indice: Int -> chiaveRiga(righe[indice]) },
            { _: Int -> null },
            ComposableLambdaImpl(
                contenutoRiga(
                    righe,
                    stato,
                    fuoco,
                    elenco,
                    categoriaAttiva,
                    applicazione,
                    adesso,
                    profiloAvatar,
                    onScegli
                ), true, -1091073711
            )
        )
    }
}
