/*
 * Holds one function object, and classId picks between clearing part of the profile and filling
 * the cast row. Classes 0 and any other value run the same clearing body. Class 1 emits one lazy
 * list item per actor in page. data is the part to clear in the first case and is passed to each
 * item in the second.
 */
package top.comunicazione.player.core

import androidx.compose.foundation.lazy.LazyListScope
import top.comunicazione.player.android.FilaCastContentType
import top.comunicazione.player.android.FilaCastItem

/** Svuota una parte del profilo ([classId] 0 e altri) oppure riempie la fila del cast ([classId] 1). */
@Suppress("UNCHECKED_CAST")
class SincroniaLambda7(@JvmField val data: Int, @JvmField val classId: Int, @JvmField val page: List<*>) : (Any?) -> Any? {

    /**
     * The two-argument form always builds the cast row body.
     */
    constructor(data: Int, page: List<*>) : this(data, 1, page)

    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> Portabilita.svuotaParte(arg as Map<String, Any?>, data, page as List<String>)
            1 -> {
                val content = arg as LazyListScope
                // Items get no keys, so they are identified by position. The content type is built
                // from the whole actor list.
                content.items(
                    page.size,
                    null,
                    FilaCastContentType(page as List<Tmdb.Attore>),
                ) { FilaCastItem(page as List<Tmdb.Attore>, data)(this, it) }
                Unit
            }
            else -> Portabilita.svuotaParte(arg as Map<String, Any?>, data, page as List<String>)
        }
    }
}
