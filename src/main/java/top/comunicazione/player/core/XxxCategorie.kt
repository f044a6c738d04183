package top.comunicazione.player.core

import java.io.StringReader
import kotlin.coroutines.cancellation.CancellationException

/**
 * Voce is a data class, so equality compares all six fields, including the nullable images.
 */
object XxxCategorie {

    /** Una voce di categoria di una sezione. */
    data class Voce(
        val sez: String,
        val cat: String,
        val nome: String,
        val chiave: String,
        val img: String?,
        val verticale: String?); 

    /**
     * Le immagini delle categorie: rilegge `_bo/xxx/categorie` con l'ETag salvato; un 200 leggibile
     * si salva e torna, altrimenti restano quelle in memoria.
     */
    suspend fun aggiorna(memoria: KeyValueStore, scarica: suspend (etag: String?) -> Risposta): List<Voce> {
        val r = try { scarica(memoria.get("xxx_categorie_etag")) } catch (e: CancellationException) { throw e } catch (e: Exception) { null }
        val letta = if (r != null && r.status == 200) leggi(r.body) else null
        if (r == null || letta == null) return leggi(memoria.get("xxx_categorie")).orEmpty()
        memoria.set("xxx_categorie", r.body)
        r.header("ETag")?.let { memoria.set("xxx_categorie_etag", it) }
        return letta
    }

    /** {v, voci: [{sez, cat, nome, chiave, img, verticale}]}; null se illeggibile. */
    private fun leggi(testo: String?): List<Voce>? = if (testo == null) null else try {
        (Json.Lettore(StringReader(testo)).valore() as? Map<*, *>)?.let { m ->
            (m["voci"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { v ->
                fun s(k: String) = v[k]?.let { if (it is Number && it.toDouble() % 1.0 == 0.0) it.toLong().toString() else it.toString() }
                Voce(s("sez").orEmpty(), s("cat").orEmpty(), s("nome").orEmpty(), s("chiave") ?: s("cat").orEmpty(), s("img"), s("verticale"))
            }
        }
    } catch (e: IllegalArgumentException) { null }
}
