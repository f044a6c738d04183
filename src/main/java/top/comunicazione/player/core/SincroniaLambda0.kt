/*
 * Holds one function object over a captured list, and classId picks which body runs: merging
 * profiles with the list, writing the list size into semantics, reading one entry's key by index,
 * or adding the mapped categories under "categorieProfilo". All casts are unchecked, so an
 * argument of the wrong type throws ClassCastException.
 */
package top.comunicazione.player.core

import androidx.compose.ui.semantics.SemanticsConfiguration
import top.comunicazione.player.android.CampionatoVoce
import top.comunicazione.player.android.RigheElenco

/** Lambde che catturano un elenco; [classId] sceglie quale corpo eseguire. */
@Suppress("UNCHECKED_CAST")
class SincroniaLambda0(@JvmField val classId: Int, @JvmField val página: ArrayList<*>) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> Profili.conElenco(página as List<Profilo>, arg as Map<String, Any?>)
            1 -> {
                val configuration = arg as SemanticsConfiguration
                configuration[RigheElenco] = página.size.toString()
                Unit
            }
            // An index outside the list throws IndexOutOfBoundsException.
            2 -> (página[arg as Int] as CampionatoVoce).chiave
            else -> {
                val mappa = arg as Map<String, Any?>
                mappa + ("categorieProfilo" to página.map { Categorie.mappa(it as Categorie.Scelta) })
            }
        }
    }
}
