/*
 * Depending on kind, writes cell semantics for a category or tests a key and name pair against it.
 * Kinds 0 and 1 fill a SemanticsConfiguration from the category id and url, and any other kind
 * takes a Pair of strings and returns a Boolean.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import top.comunicazione.player.core.Categoria

internal class XxxFilmLambda0(
    private val url: String?,
    private val categoria: Categoria,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * Defaults kind to 0, the branch that tags the cell with its category id and an optional url.
     */
    constructor(url: String?, categoria: Categoria) : this(url, categoria, 0)

    override fun invoke(p1: Any?): Any? {
        val parametro: Any? = p1
        when (kind) {
            0 -> {
                val configuration = parametro as SemanticsConfiguration
                configuration.set(IdCella, "cat:${categoria.id}")
                if (url != null) {
                    configuration.set(UrlTessera, url)
                }
                return Unit
            }
            1 -> {
                val configuration = parametro as SemanticsConfiguration
                configuration.set(IdCella, url + ":" + categoria.id)
                return Unit
            }
        }
        // Matches a "source|id" key against this category, by id or by trimmed name.
        val (first, second) = parametro as Pair<*, *>
        first as String; second as String
        // When the key has no '|', substringBefore returns the whole key, so a bare key must equal
        // url in full.
        if (first.substringBefore('|', first) != url) {
            return false
        }
        // For url "rai" and id "12", the key "rai|12" matches on id, and the key "rai|x" matches
        // only if its name equals the category name after trimming, ignoring case.
        return first.substringAfter('|', first) == categoria.id ||
            second.trim().equals(categoria.nome.trim(), ignoreCase = true)
    }
}
