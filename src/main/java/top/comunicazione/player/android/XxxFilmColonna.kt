/*
 * Fills a lazy column with the first primo entries of elenco, each drawn by the item content from
 * xxxFilmVoce, then adds a 20 dp spacer at the bottom.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.Elenco
import top.comunicazione.player.core.XxxStato

class XxxFilmColonna(
    private val primo: Int,
    private val elenco: Elenco,
    private val fondo: Boolean,
    private val stato: XxxStato,
    private val applicazione: Applicazione,
    private val function: (Elenco, Int) -> Unit,
    private val ultimo: Boolean,
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(lazycolumn: LazyListScope) {
        // Items are keyed by elenco.ids, so ids must hold at least primo entries, and none may
        // equal the spacer key because lazy list keys must be unique.
        lazycolumn.items(
            count = primo,
            key = { indice -> elenco.ids[indice] },
            itemContent = xxxFilmVoce(
                    elenco,
                    fondo,
                    stato,
                    applicazione,
                    function,
                    ultimo
            )
        )

        lazycolumn.item(key = "fondo") {
            Spacer(Modifier.height(20.dp))
        }
    }
}
