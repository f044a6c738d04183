/*
 * A single function object whose behavior is chosen by classId. Each call to invoke casts its
 * argument to the type that the selected branch expects, then formats, configures or converts it.
 * The branches build text such as URI-encoded strings, hex digits, key=value pairs and a ClearKey
 * JSON entry. Others set Compose semantics and focus properties, give a full-row grid span, run a
 * callback or open a URL connection.
 */
package top.comunicazione.player.core

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.testTag

import java.net.HttpURLConnection
import java.net.URL

/**
 * Values 0 to 28 each have their own branch, and any other value falls to the last branch, which
 * expects a Canale.
 */
internal class GuidaLambda(
    private val classId: Int
) : (Any?) -> Any? {
    /**
     * If p1 is not the type the branch casts to, the cast throws, so each classId must be paired
     * with the argument type it expects.
     */
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> Xui.encodeURIComponent(p1 as String)
            1 -> {
                val semantics = p1 as SemanticsConfiguration
                semantics.testTag = "tendina-lista"
                Unit
            }
            2 -> {
                val semantics = p1 as SemanticsConfiguration
                semantics.testTag = "tendina-voce-fuoco"
                Unit
            }
            3 -> {
                val properties = p1 as FocusProperties
                // With canFocus set to false, focus traversal skips this node.
                properties.canFocus = false
                Unit
            }
            4 -> {
                p1 as Titolo
                null
            }
            5 -> {
                val titolo = p1 as Titolo
                // Gives "Serie" when serie is true and "Film" otherwise.
                val tipo = if (titolo.serie) "Serie" else "Film"
                tipo
            }
            6 -> {
                val titolo = p1 as Titolo
                val tipo = if (titolo.serie) "Serie" else "Film"
                tipo
            }
            7 -> {
                val titolo = p1 as Titolo
                val tipo = if (titolo.serie) "Serie" else "Film"
                tipo
            }
            8 -> {
                val itemSpanScope = p1 as LazyGridItemSpanScope
                // maxLineSpan makes the item fill a whole grid row.
                GridItemSpan(itemSpanScope.maxLineSpan)
            }
            9 -> {
                val g = p1 as XxxRicerca.Gruppo
                // The ordinal picks the noun: 0 gives channels, 1 gives titles and 2 gives
                // categories. Any further constant throws NoWhenBranchMatchedException.
                val nome = when (g.tipo.ordinal) {
                    0 -> RigheIntere.titoli(g.totale, "1 canale", "{n} canali")
                    1 -> RigheIntere.titoli(g.totale, "1 titolo", "{n} titoli")
                    2 -> RigheIntere.titoli(g.totale, "1 categoria", "{n} categorie")
                    else -> throw NoWhenBranchMatchedException()
                }
                nome
            }
            10 -> {
                // Gives two lowercase, zero-padded hex digits, so 10 gives "0a" and -1 gives "ff".
                val byte = p1 as Byte
                "%02x".format(byte)
            }
            11 -> {
                p1 as String
                emptyList<Any?>()
            }
            12 -> {
                val action = p1 as () -> Unit
                action.invoke()
                Unit
            }
            13 -> {
                // A null half prints as "null", so ("a", null) gives "a=null".
                val (chiave, valore) = p1 as Pair<*, *>
                "$chiave=$valore"
            }
            14 -> {
                // Builds one JSON key object of type "oct", with kid and k each encoded by
                // DashClearKey.base64Url.
                val chiave = p1 as DashClearKey.Chiave
                """{"kty":"oct","kid":"${DashClearKey.base64Url(chiave.kid)}","k":"${DashClearKey.base64Url(chiave.k)}"}"""
            }
            15 -> {
                val uno = p1 as DashRete.Biscotti.Uno
                "${uno.nome}=${uno.valore}"
            }
            16 -> {
                val (k, v) = p1 as Map.Entry<*, *>
                "$k $v"
            }
            17 -> {
                val url = p1 as URL
                // This only creates the connection object without contacting the server. A URL
                // whose scheme is not http or https fails the cast.
                url.openConnection() as HttpURLConnection
            }
            18 -> {
                val (k, v) = p1 as Map.Entry<*, *>
                "$k@$v"
            }
            19 -> {
                p1 as Categoria
                true
            }
            // Branches 20 to 28 share this body and return copy() without changed properties.
            20 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            21 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            22 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            23 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            24 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            25 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            26 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            27 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            28 -> {
                val s = p1 as Scaricato
                s.copy()
            }
            else -> {
                p1 as Canale
                true
            }
        }
    }
}
