package top.comunicazione.player.android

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
) : Function2<Composer, Int, Unit> {
    /**
     * Forwards the captured arguments to PrecaricaRiga unchanged. The incoming p2 is ignored, and
     * flags always get 0x1 before updateChangedFlags.
     */
    override fun invoke(p1: Composer, p2: Int) = PrecaricaRiga(text,
        first,
        second,
        items,
        listState,
        callback as () -> Unit,
        a,
        b,
        p1,
        androidx.compose.runtime.Updater.updateChangedFlags(flags or 0x1))
}
