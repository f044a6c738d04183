/*
 * Holds one function object over a captured string, page, and classId picks among thirteen
 * numbered bodies plus a default. They update the prova of the portability state, rename a
 * playlist, tag semantics, track circle layout positions, or test whether an id, list or profile
 * equals page. Bodies 3 and 6 share PostoCerchio.posti: 6 stores a weak reference to the
 * coordinates under page, and 3 removes that entry when the effect is disposed.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.testTag
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.floor
import top.comunicazione.player.android.IdCella
import top.comunicazione.player.android.ImmagineAsset
import top.comunicazione.player.android.PostoCerchio

/** Lambde che catturano un valore testuale; [classId] sceglie quale corpo eseguire. */
@Suppress("UNCHECKED_CAST")
class SincroniaLambda4(@JvmField val page: String, @JvmField val classId: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> {
                val stato = arg as Map<String, Any?>
                val attuale = Portabilita.stato(stato)
                // The same map instance is returned when prova already equals page, so no new map
                // is built when nothing changes.
                if (attuale.prova != page) {
                    Portabilita.conStato(stato, attuale.copy(prova = page))
                } else {
                    stato
                }
            }
            1 -> (arg as Playlist).copy(playlistName = page)
            2 -> {
                val configuration = arg as SemanticsConfiguration
                configuration[ImmagineAsset] = page
                Unit
            }
            3 -> with(arg as DisposableEffectScope) {
                // This only registers the cleanup. The entry is removed when the effect leaves
                // composition, which pairs with body 6 that adds it.
                onDispose { PostoCerchio.posti.remove(page) }
            }
            4 -> {
                // l'id può arrivare come testo, intero, decimale o booleano
                val id = (arg as Map<*, *>)["id"]
                val testo = when (id) {
                    null -> null
                    is String -> id
                    is Int, is Long -> id.toString()
                    is Number -> {
                        val doubleValue = id.toDouble()
                        // Whole doubles below 1e15 print with no fraction, so 42.0 matches "42". A
                        // value of 2.5 stays "2.5", and 1e16 prints as "1.0E16".
                        if (doubleValue == floor(doubleValue) && abs(doubleValue) < 1E15) {
                            doubleValue.toLong().toString()
                        } else {
                            doubleValue.toString()
                        }
                    }
                    is Boolean -> id.toString()
                    else -> null
                }
                // A missing id or an unsupported type gives null, so the result is false.
                testo == page
            }
            5 -> {
                val configuration = arg as SemanticsConfiguration
                configuration.testTag = "osd-cerchio-$page"
                Unit
            }
            6 -> {
                val coordinates = arg as LayoutCoordinates
                val posti = PostoCerchio.posti
                // The reference is replaced only when it points elsewhere or has been cleared,
                // which avoids a new WeakReference on every layout pass.
                if (posti[page]?.get() != coordinates) {
                    posti[page] = WeakReference(coordinates)
                }
                Unit
            }
            // The argument is ignored and page is returned as is.
            7 -> page
            8 -> {
                val configuration = arg as SemanticsConfiguration
                configuration[IdCella] = page
                Unit
            }
            // Bodies 9 and 12 are identical, and so are 10 and 11.
            9 -> RegistrazioniProfilo.listaDi(arg as Scaricato) == page
            10 -> (arg as Scaricato).profilo == page
            11 -> (arg as Scaricato).profilo == page
            12 -> RegistrazioniProfilo.listaDi(arg as Scaricato) == page
            else -> XxxRicerca.Cercati.voce(arg as Map<String, Any?>)?.chiave == page
        }
    }
}
