package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.StringReader
import java.util.concurrent.CancellationException

/** La guida dei canali in memoria, aggiornata a blocchi dal server. */
class GuidaStato(
    /** Scarica la guida per un blocco di id di canale. */
    private val scarica: suspend (List<String>) -> Risposta,
) {
    /** Per ogni id di canale, l'ultima guida ricevuta. */
    val canali = SnapshotStateMap<String, Guida.Canale>()
    private val lette = HashMap<String, Long>()      // id → minuto dell'ultima lettura

    /** Il valore "adesso" dell'ultima risposta del server. */
    var adesso: String? by mutableStateOf(null, neverEqualPolicy())

    /**
     * Scarica, a blocchi di 300, la guida dei canali in [ids] non letti da almeno [fresca]
     * rispetto a [minuto]. Ritorna se almeno un blocco è stato applicato.
     */
    suspend fun aggiorna(ids: List<String>, minuto: Long, fresca: Long): Boolean {
        // A never-read id yields null, which is not false, so it is fetched. A read one is fetched
        // again only once minuto minus its last read reaches fresca: read at 100 with fresca 5, it
        // is skipped at 104 and fetched at 105.
        val daCercare = ids.distinct()
            .filter { id -> lette[id]?.let { minuto - it >= fresca } != false }
        if (daCercare.isEmpty()) return false
        var strappato = false
        for (gruppo in daCercare.chunked(300)) {
            // Cancellation is rethrown so the coroutine stops. Any other failure, a non-ok reply
            // or an unreadable body ends the loop and keeps the chunks already applied.
            val r = try { scarica(gruppo) } catch (e: CancellationException) { throw e } catch (e: Exception) { return strappato }
            if (!r.ok) return strappato
            val risposta = parseRisposta(r.body) ?: return strappato
            // Every id of the chunk is marked read, and ids missing from the reply lose their old
            // guide.
            for (id in gruppo) {
                lette[id] = minuto
                val voce = risposta.canali[id]
                if (voce != null) canali[id] = voce else canali.remove(id)
            }
            adesso = risposta.adesso
            strappato = true
        }
        return strappato
    }

    /** Legge il corpo JSON: canali sotto "c" con chiavi "s<id>", e "adesso". Null se manca o non è valido. */
    private fun parseRisposta(body: String?): Guida.Risposta? {
        if (body == null) return null
        return runCatching {
            val mappa = Json.Lettore(StringReader(body)).valore() as? Map<*, *> ?: return null
            val canali = (mappa["c"] as? Map<*, *>).orEmpty()
            val risultato = HashMap<String, Guida.Canale>()
            for ((chiave, valore) in canali) {
                val ch = chiave as String
                if (!ch.startsWith("s")) continue
                val v = valore as? Map<*, *> ?: continue
                // Numeric keys are normalised, so "s12.0" becomes "12", while non-numeric ones
                // keep their text.
                val idEpg = ch.substring(1).toDoubleOrNull()?.toLong()?.toString() ?: ch.substring(1)
                risultato[idEpg] = Guida.Canale(v["pp"] == true, Rw.prog(v["ora"]), Rw.prog(v["dopo"]))
            }
            Guida.Risposta(
                when (val a = mappa["adesso"]) {
                    null -> null
                    is String -> a
                    is Int, is Long -> a.toString()
                    is Number -> if (a.toDouble() == Math.floor(a.toDouble()) && Math.abs(a.toDouble()) < 1e15)
                        a.toDouble().toLong().toString() else a.toDouble().toString()
                    is Boolean -> a.toString()
                    else -> null
                },
                risultato,
            )
        }.getOrNull()
    }
}
