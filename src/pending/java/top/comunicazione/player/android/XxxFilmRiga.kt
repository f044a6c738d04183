package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.LiveStatoLambda5
import top.comunicazione.player.core.XxxStato

/**
 * Carousel row with exactly one item for each entry of `categorie`.
 */
class XxxFilmRiga(
    private val categorie: List<String>,
    private val etichette: List<String>,
    private val inVista: Int,
    private val touch: Boolean,
    private val soglia: Float,
    private val fuoco: Boolean,
    private val stato: XxxStato,
    private val scope: CoroutineScope,
    private val lr: LazyListState,
    private val function: (Int) -> Unit,
    private val programmatico: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(logaritmico: LazyListScope) {
        // The count is `categorie.size`, so every index passed to the key, content-type and
        // content lambdas is a valid index into `categorie`.
        logaritmico.items(
            categorie.size,
            CercaModernoChiaveIndicizzata(LiveStatoLambda5(7), categorie, 29),
            { index ->
                categorie[index]
                // Every item reports a null content type, so all items share one content type.
                null
            },
            ComposableLambdaImpl(
                XxxFilmRigaContenuto(
                    categorie,
                    etichette,
                    inVista,
                    touch,
                    soglia,
                    fuoco,
                    stato,
                    scope,
                    lr,
                    function,
                    programmatico
                ), true, -1091073711
            )
        )
    }

}
