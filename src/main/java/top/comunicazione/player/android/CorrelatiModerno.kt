package top.comunicazione.player.android

import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Correlati.Risposta
import top.comunicazione.player.core.Rw

// chiave: ETag già noto, inviato come If-None-Match
internal suspend fun Applicazione.correlatiModerno(chiave: String?, percorso: String): top.comunicazione.player.core.Risposta =
    domini.fetch("${domini.appPath()}$percorso", "GET", if (chiave != null) mapOf("If-None-Match" to chiave) else emptyMap(), null, true, null, setOf(404))

/** Legge i correlati tramite [leggi] e tiene in cache ogni risposta per cinque minuti,
 *  per chiave; ogni chiave richiesta finisce in [richieste]. */
internal class CorrelatiModerno(
    private val leggi: suspend (String) -> String?,
) {

    internal class Tenuta(val r: Risposta?, val quando: Long)

    @Volatile
    internal var versioneNota: String? = null
    internal val cache = ConcurrentHashMap<String, Tenuta>()
    private val richieste = Collections.synchronizedList(mutableListOf<String>())

    /**
     * An entry stored at ora = 1_000 is reused through ora = 300_999.
     */
    suspend fun di(forza: Boolean, sorgente: String?, ora: Long): Risposta? {
        val chiave = Rw.percorso(sorgente ?: return null, forza)
        val c = cache[chiave]
        // una risposta in cache vale 5 minuti
        if (c != null && ora - c.quando < 300_000L) return c.r
        val risposta = withContext(Dispatchers.IO) {
            try {
                // Every read attempt is recorded here, including ones that later fail; cache hits
                // never add an entry.
                richieste.add(chiave)
                leggi(chiave)?.let { Rw.leggi(it) }
            } catch (e: CancellationException) {
                // la cancellazione va propagata, non trattata come errore
                throw e
            } catch (e: Exception) {
                // A failed read yields null, which is then cached like an empty reply, so the same
                // key is not retried for five minutes.
                null // lettura fallita: nessuna risposta
            }
        }
        // anche le risposte vuote si tengono
        cache[chiave] = Tenuta(risposta, ora)
        return risposta
    }
}
