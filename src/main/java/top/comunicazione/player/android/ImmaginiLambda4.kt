/*
 * Captures the arguments of one PrecaricaRiga call and replays them in declaration order each time
 * the object is invoked from composition. On every call the callback is cast to () -> Int, and the
 * object adds no other logic.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import top.comunicazione.player.core.Titolo

private class ImmaginiLambda4(
    private val text: String,
    private val first: Boolean,
    private val second: Boolean,
    private val items: List<Titolo>,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val callback: Function0<Unit>,
    private val a: Int,
    private val b: Int,
    private val flags: Int,
) {
    /**
     * Forwards the captured arguments to PrecaricaRiga unchanged.
     */
    @Composable
    operator fun invoke() = PrecaricaRiga(text,
        first,
        second,
        items,
        listState,
        callback as () -> Int,
        a,
        b,
    )
}
