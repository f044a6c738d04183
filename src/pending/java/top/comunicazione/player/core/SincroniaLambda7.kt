package top.comunicazione.player.core

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import top.comunicazione.player.android.FilaCastItemsIndexedDefault2
import top.comunicazione.player.android.FilaCastItemsIndexedDefault3

/** Svuota una parte del profilo ([classId] 0 e altri) oppure riempie la fila del cast ([classId] 1). */
@Suppress("UNCHECKED_CAST")
class SincroniaLambda7(@JvmField val data: Int, @JvmField val classId: Int, @JvmField val page: List<*>) : (Any?) -> Any? {

    /**
     * This constructor always builds the cast-row body (classId 1).
     */
    constructor(data: Int, page: List<*>) : this(data, 1, page)

    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            // classId 0 and any other value other than 1 run the same clearing, and page must hold
            // Strings.
            0 -> Portabilita.svuotaParte(arg as Map<String, Any?>, data, page as List<String>)
            1 -> {
                val content = arg as LazyListIntervalContent
                // Adds one item per element of page, with no key function.
                content.items(
                    page.size,
                    null,
                    FilaCastItemsIndexedDefault2(0, page),
                    ComposableLambdaImpl(FilaCastItemsIndexedDefault3(data, page), true, -1091073711),
                )
                Unit
            }
            else -> Portabilita.svuotaParte(arg as Map<String, Any?>, data, page as List<String>)
        }
    }
}
