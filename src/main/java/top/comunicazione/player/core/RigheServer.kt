@file:JvmName("RigheServer")

package top.comunicazione.player.core

import top.comunicazione.player.core.Xui.obj
import top.comunicazione.player.core.Xui.stringa
import kotlin.math.abs
import kotlin.math.floor

/** True per gli id delle righe speciali (`r-*`). */
const val RS_ID = "r-"
fun eSpeciale(id: String): Boolean = id.startsWith(RS_ID)

/** Converte un valore del ponte in testo: i numeri interi senza decimali, null per i tipi non gestiti. */
private fun comeTesto(v: Any?): String? = when (v) {
    null -> null
    is String -> v
    is Int, is Long -> v.toString()
    is Number -> {
        val d = v.toDouble()
        // Whole values under 1e15 print without a decimal part, so 3.0 becomes "3"; fractions keep
        // Double.toString, so 2.5 stays "2.5".
        if (d == floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()
    }
    is Boolean -> v.toString()
    else -> null
}

/** L'id delle righe come stringa; null se assente o vuoto. */
fun leggiRigheId(map: Map<*, *>): String? = comeTesto(map["righe_id"])?.takeIf { it.isNotBlank() }

private val righeSpeciali = listOf("r-tendenza", "r-popolari", "r-votati", "r-acclamati")
fun leggiSpeciali(map: Map<*, *>): ArrayList<GeneriTmdb.Genere> {
    val l = (map["speciali"] as? List<*>).orEmpty()
    return ArrayList(l.mapNotNull { voce ->
        val o = obj(voce) ?: return@mapNotNull null
        val id = stringa(o["id"]) ?: return@mapNotNull null
        if (!eSpeciale(id)) return@mapNotNull null
        // The count goes through text, so "7", 7 and 7.9 all give 7; anything unreadable gives 0.
        GeneriTmdb.Genere(id, stringa(o["nome"]) ?: "", "speciale", comeTesto(o["n"])?.toDoubleOrNull()?.toInt() ?: 0, 0L)
    })
}
