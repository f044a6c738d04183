package top.comunicazione.player.core

import kotlin.math.abs
import kotlin.math.floor

/**
 * Ordine e visibilità delle categorie. Logica pura, senza Android.
 *
 * CAMPI (`categorieProfilo`):
 *  - `chiave`: `<sezione>|<id>`
 *  - `nome`: il nome al momento del salvataggio, per ritrovare la scelta se l'id cambia
 *  - `off`: spenta (non compare a schermo)
 *  - `r`: rango (più piccolo = più in alto)
 */
object Categorie {

    /**
     * Una riga della lista. [adulta] viene da `Parentale.eCategoriaAdulta`, sul nome della categoria.
     */
    data class Riga(val cat: Categoria, val off: Boolean, val r: Double, val adulta: Boolean)

    /** Una scelta salvata per una categoria: spenta o no, e rango se impostato. */
    data class Scelta(val chiave: String, val nome: String, val off: Boolean, val r: Double?)

    /** Le categorie delle righe accese, nell'ordine delle righe. */
    fun accese(list: List<Riga>): List<Categoria> = list.filter { !it.off }.map { it.cat }

    /** La forma salvabile di una scelta. */
    fun mappa(s: Scelta): LinkedHashMap<String, Any?> = linkedMapOf(
        "chiave" to s.chiave, "nome" to s.nome, "off" to s.off, "r" to s.r)

    /** Vero se, tra le righe accese, la categoria ha qualcuno sopra. */
    fun puoSalire(list: List<Riga>, categoria: Categoria): Boolean {
        val visibili = list.filter { !it.off }
        // A hidden or absent category gives -1, so the result is false.
        val i = visibili.indexOfFirst { it.cat.id == categoria.id }
        return i > 0
    }

    /** Vero se, tra le righe accese, la categoria ha qualcuno sotto. */
    fun puoScendere(list: List<Riga>, categoria: Categoria): Boolean {
        val visibili = list.filter { !it.off }
        val i = visibili.indexOfFirst { it.cat.id == categoria.id }
        return i >= 0 && i < visibili.size - 1
    }

    /** Le pseudo-categorie che possono stare in testa alla lista. */
    val PSEUDO = setOf("recenti", "stagioni")
    /** Rango predefinito delle pseudo-categorie: prima di tutte le altre. */
    val RANGO_PSEUDO = mapOf("recenti" to -2.0, "stagioni" to -1.0)

    /**
     * Le righe ordinate per rango.
     *
     * @param inTesta categorie da mettere in testa; valgono solo quelle in [PSEUDO].
     */
    fun righe(
        s: String, cats: List<Categoria>, list: List<Scelta>,
        riguarda: (Categoria) -> Boolean, usaFunzione: Boolean = true,
        tutti: Boolean = false, inTesta: List<Categoria> = emptyList(),
    ): List<Riga> {
        // le pseudo-categorie senza rango salvato prendono quello predefinito, o uno negativo
        val piu = inTesta.filter { it.id in PSEUDO }.mapIndexed { i, c ->
            val e = sceltaDi(list, s, c)
            // A saved rank wins, then the default. Otherwise the rank is negative: with two
            // entries in inTesta, i = 0 gives -2.
            Riga(c, e?.off ?: false, e?.r ?: RANGO_PSEUDO[c.id] ?: (-inTesta.size + i).toDouble(), false)
        }
        // "tutti" and the pseudo ids are left out so they never appear twice. "tutti" defaults to
        // one more than the non-"tutti" count in cats.
        val righe = cats.filter { it.id != "tutti" && it.id !in PSEUDO }.mapIndexed { i, c ->
            val e = sceltaDi(list, s, c)
            // con una scelta salvata decide lei, altrimenti la funzione
            val off = if (usaFunzione && e != null) e.off else !riguarda(c)
            // When usaFunzione is false, the saved off flag is ignored, but the saved rank still
            // applies. Unsaved categories rank 1..n by position, so they sort after the negative
            // pseudo ranks.
            Riga(c, off, e?.r ?: (i + 1).toDouble(), Parentale.eCategoriaAdulta(c.nome))
        } + (if (tutti) listOf(Riga(Categoria("tutti", "Tutti"),
            false, sceltaDi(list, s, Categoria("tutti", "Tutti"))?.r
                ?: (cats.count { it.id != "tutti" } + 1).toDouble(), false)) else emptyList())
        // a parità di rango resta l'ordine d'ingresso
        return (piu + righe).withIndex().sortedWith(compareBy({ it.value.r }, { it.index })).map { it.value }
    }

    /** La scelta di una categoria: prima per chiave esatta, poi per nome nella stessa sezione
     *  (mai per nome per "tutti"). */
    fun sceltaDi(list: List<Scelta>, sez: String, c: Categoria): Scelta? =
        list.firstOrNull { it.chiave == "$sez|${c.id}" }
            ?: if (c.id == "tutti") null else list.firstOrNull {
                // A name match must be in the same section, and a blank saved name never matches.
                it.chiave.substringBefore('|') == sez && it.nome.isNotBlank()
                    && it.nome.trim().equals(c.nome.trim(), ignoreCase = true)
            }

    /** Le scelte lette dal campo `categorieProfilo`; le voci senza '|' nella chiave si scartano. */
    fun scelte(campi: Map<String, Any?>): List<Scelta> {
        val lista = campi["categorieProfilo"] as? List<*> ?: emptyList<Any?>()
        return lista.filterIsInstance<Map<*, *>>().mapNotNull { m ->
            val chiave = (m["chiave"] as? String)?.takeIf { '|' in it } ?: return@mapNotNull null
            // il rango può arrivare come stringa, intero, decimale o booleano
            val rango = when (val v = m["r"]) {
                null -> null
                is String -> v
                is Int, is Long -> v.toString()
                is Number -> {
                    val d = v.toDouble()
                    if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                }
                is Boolean -> v.toString()
                else -> null
            }
            // A missing name becomes "", which can never be matched by name.
            Scelta(chiave, m["nome"] as? String ?: "", spenta(m["off"]), rango?.toDoubleOrNull())
        }
    }

    /** Le scelte senza quella della categoria, trovata per chiave o per nome. */
    fun senza(list: List<Scelta>, s: String, c: Categoria): List<Scelta> {
        val e = sceltaDi(list, s, c)
        val via = "$s|${c.id}"
        // The identity check drops only the entry that was found, which may have a different key.
        // The key check also drops every entry with the exact key.
        return list.filter { it !== e && it.chiave != via }
    }

    /** Spenta se il valore è true, "1" o "true". */
    fun spenta(o: Any?): Boolean = o == true || Xui.stringa(o) == "1" || Xui.stringa(o) == "true"
}
