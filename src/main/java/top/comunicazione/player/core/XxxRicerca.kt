package top.comunicazione.player.core

import java.io.StringReader
import java.text.Normalizer
import kotlin.math.abs
import kotlin.math.floor

/**
 * Ricerca tra canali, film e categorie XXX: normalizzazione dei testi,
 * ordinamento e conteggio dei risultati.
 */
internal object XxxRicerca {

    private const val MAX_PER_GRUPPO = 30

    /** Segni diacritici combinanti, lasciati separati dalla forma NFD. */
    private val reAccenti = Regex("\\p{M}+")

    /** Prefisso xxx o 18+ all'inizio del nome, con i separatori che lo seguono. */
    private val rePrefissoXxx = Regex("^(xxx|18\\+)[\\s:\\-|]*")

    enum class Tipo { CANALE, FILM, CATEGORIA }

    /** Una voce indicizzabile: un canale, un film o una categoria.
     *  - [chiave] e' l'identita' della voce: per i FILM deriva dal titolo, per il resto dall'id.
     *  - [categoria] e [estensione] sono facoltative. */
    data class Voce(
        val tipo: Tipo,
        val id: String,
        val nome: String,
        val categoria: String? = null,
        val estensione: String? = null
    ) {
        /**
         * For FILM the key comes from the title, so the same film under different ids counts as
         * one voce.
         */
        val chiave: String
            get() = "$tipo|${if (tipo == Tipo.FILM) XxxTitoli.chiave(nome) else id}"
    }

    /** Un gruppo di risultati dello stesso [tipo], con il [totale] trovato. */
    data class Gruppo(val tipo: Tipo, val voci: List<Voce>, val totale: Int)

    /** Scompone e rimuove i diacritici, passa in minuscolo e toglie gli spazi ai bordi. */
    fun piega(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD)
            .replace(reAccenti, "")
            .lowercase()
            .trim()

    /**
     * Ordinamento di una sezione: i nomi che INIZIANO col testo prima, sotto quelli che
     * lo contengono altrove. Dentro ciascun blocco resta l'ordine dell'elenco di
     * partenza. Taglia a [MAX_PER_GRUPPO].
     */
    fun <T> ordina(
        testo: String,
        voci: List<T>,
        nome: (T) -> String
    ): List<T> {
        val q = piega(testo)
        /**
         * An empty query, or one made only of accents, returns no results instead of the whole
         * list.
         */
        if (q.isEmpty()) return emptyList()
        val inizio = ArrayList<T>()
        val meta = ArrayList<T>()
        for (v in voci) {
            val n = piega(nome(v))
            when {
                // Prefix matches keep filling up to MAX_PER_GRUPPO even after contains-only
                // matches reach the limit. The final take then drops the surplus contains matches,
                // so prefix matches always come first.
                n.startsWith(q) -> if (inizio.size < MAX_PER_GRUPPO) inizio += v
                inizio.size + meta.size < MAX_PER_GRUPPO && n.contains(q) -> meta += v
            }
        }
        return (inizio + meta).take(MAX_PER_GRUPPO)
    }

    /** Quante voci della sezione contengono il testo, ovunque. Conta l'intera sezione. */
    fun <T> conta(testo: String, voci: List<T>, nome: (T) -> String): Int {
        val q = piega(testo)
        if (q.isEmpty() || voci.isEmpty()) return 0
        var n = 0
        // This count has no cap, so it can exceed the 30 voci shown for the group.
        for (v in voci) if (piega(nome(v)).contains(q)) n++
        return n
    }

    /** Pulisce un nome categoria e toglie il prefisso xxx/18+; se non resta nulla,
     *  torna il nome originale senza spazi ai bordi. */
    fun nomeCategoria(nome: String): String =
        Generi.nomePulito(nome).replace(rePrefissoXxx, "").trim().ifEmpty { nome.trim() }

    /** Appiattisce i gruppi nel loro ordine. */
    fun piatte(gruppi: List<Gruppo>): ArrayList<Voce> {
        val out = ArrayList<Voce>()
        for (g in gruppi) out.addAll(g.voci)
        return out
    }

    /** Le voci cercate e le posizioni salvate nello store. */
    abstract class Cercati {
        companion object {
            /** Posizione di ripresa in ms della voce [id]; 0 se manca, se e' troppo
             *  all'inizio o se e' quasi alla fine. */
            fun daMs(store: KeyValueStore, id: String): Long {
                val riga = tutte(store).firstOrNull { r ->
                    val valore = r["id"]
                    val s = when (valore) {
                        is String -> valore
                        is Int, is Long -> valore.toString()
                        is Number -> {
                            val d = valore.toDouble()
                            // Whole numbers below 1E15 are printed without a decimal part, so a
                            // stored 42.0 matches the id "42".
                            if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                        }
                        is Boolean -> valore.toString()
                        else -> null
                    }
                    s == id
                }
                val ripresa = riga?.let {
                    Ripresa(
                        id,
                        null,
                        Xui.stringa(it["t"])?.toDoubleOrNull()?.toLong() ?: 0L,
                        Xui.stringa(it["d"])?.toDoubleOrNull()?.toLong() ?: 0L,
                        false
                    )
                }
                // Resume only after 5 s and, when the duration is known, before both its last 180
                // s and 95% of it: for 3600 s that means below 3420, for 1000 s below 820.
                val secondi = ripresa?.resumeTime?.takeIf { t ->
                    t > 5L && (ripresa.duration <= 0L ||
                        (t < ripresa.duration - 180L && t < ripresa.duration * 0.95))
                }
                return (secondi ?: 0L) * 1000
            }

            /**
             * A missing key, invalid JSON or a value that is not an array all give an empty list;
             * entries that are not objects are dropped.
             */
            fun righe(store: KeyValueStore): List<Map<*, *>> = try {
                (Json.Lettore(StringReader(store.get("xxx_cercati") ?: "[]"))
                    .valore() as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()
            } catch (e: Exception) { emptyList() }

            fun tutte(store: KeyValueStore): List<Map<*, *>> = try {
                (Json.Lettore(StringReader(store.get("xxx_posizioni") ?: "[]"))
                    .valore() as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()
            } catch (e: Exception) { emptyList() }

            fun voce(r: Map<*, *>): Voce? {
                // A missing or unknown tipo makes the row unusable, so null is returned.
                val tipo = try { Tipo.valueOf(Xui.stringa(r["tipo"]) ?: return null) }
                catch (_: Exception) { return null }
                val id = Xui.stringa(r["id"]) ?: return null
                return Voce(tipo, id, Xui.stringa(r["nome"]).orEmpty(),
                    Xui.stringa(r["cat"]), Xui.stringa(r["ext"]))
            }
        }
    }
}
