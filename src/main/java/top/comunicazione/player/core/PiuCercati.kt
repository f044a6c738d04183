package top.comunicazione.player.core

import java.io.StringReader
import kotlin.math.abs
import kotlin.math.floor

/**
 * Lista "Più cercati": lettura dell'elenco e corpo della scelta di una voce.
 */
object PiuCercati {
    /** Una voce da mostrare: la sezione e il risultato a cui porta. */
    data class Voce(
        val sez: String,
        val risultato: CercaServer.Risultato,
    )

    data class Elenco(
        val v: String,
        val voci: List<Voce>,
    )

    data class Scelta(
        val sez: String,
        val risultato: CercaServer.Risultato,
        val variante: CercaServer.Variante,
        val categoria: String,
        val versioni: ArrayList<*>,
    )

    /** Tetto delle voci lette. */
    private const val MAX = 30

    /** Sezioni ammesse per una voce. */
    val SEZIONI = listOf("live", "film", "serie")

    /** Corpo JSON della scelta; [id] entra come numero se lo è, altrimenti come testo. */
    fun corpoScelta(did: String, sez: String, chiave: String, id: String?): String {
        val map = LinkedHashMap<String, Any>()
        map["did"] = did
        map["sez"] = sez
        map["chiave"] = chiave
        if (id != null && !id.isBlank()) {
            // "123" and "0012" both go out as the number; "abc" stays text. A blank id is left
            // out.
            map["id"] = id.toLongOrNull() ?: id
        }
        return Xui.serializza(map)
    }

    fun eRiga(id: String?): Boolean = id == "cerca-piu-live" || id == "cerca-piu-titoli"

    /** Legge l'elenco; null se manca o non è leggibile. */
    fun leggi(json: String?): Elenco? {
        if (json == null) return null
        return try {
            val map = Json.Lettore(StringReader(json)).valore() as? Map<*, *> ?: return null
            // A missing or non-list "voci" gives an empty list, not null.
            val righe = (map["voci"] as? List<*>) ?: emptyList<Any?>()
            val voci = ArrayList<Voce>()
            for (riga in righe) {
                val m = Xui.obj(riga) ?: continue
                // Rows without an accepted section are skipped.
                val sez = Xui.stringa(m["sez"])?.takeIf { it in SEZIONI } ?: continue
                // The row is wrapped as {sez: [row]} so CercaServer parses it; rows it rejects are
                // skipped.
                val risultato = CercaServer.leggi(Xui.serializza(mapOf(sez to listOf(m))))
                    ?.get(sez)?.firstOrNull() ?: continue
                voci.add(Voce(sez, risultato))
            }
            // La versione può arrivare come testo, numero o booleano.
            val v = when (val grezzo = map["v"]) {
                null -> null
                is String -> grezzo
                is Int, is Long -> grezzo.toString()
                is Number -> {
                    val d = grezzo.toDouble()
                    // 3.0 becomes "3" and 2.5 stays "2.5"; whole values of 1E15 or more keep
                    // decimal form.
                    if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                }
                is Boolean -> grezzo.toString()
                else -> null
            }
            // A missing version becomes an empty string; the 30 cap applies after filtering.
            Elenco(v ?: "", voci.take(MAX))
        } catch (e: Exception) {
            null
        }
    }
}
