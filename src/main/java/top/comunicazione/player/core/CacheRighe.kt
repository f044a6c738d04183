package top.comunicazione.player.core

import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * Cache delle righe dei generi davanti alle richieste verso il server vero.
 */
class CacheRighe(
    private val cache: CacheDispositivo,
    private val lista: () -> String,
    private val fondo: (suspend () -> Unit) -> Unit,
    private val postVero: suspend (String, String?) -> Risposta,
) {
    private val forza = ConcurrentHashMap<String, Boolean>()
    private val ultimoPost = ConcurrentHashMap<String, Pair<String, String?>>()
    private val inRete = Collections.synchronizedList(mutableListOf<String>())

    private companion object {
        val RE_RIGHE = Regex("""^_bo/generi/([a-z]+)/righe$""")
        val RE_PAGINA = Regex("""^_bo/generi/([a-z]+)/([^/?]+)\?(.*)$""")
        val RE_ALTRA = Regex("""^_bo/[a-z]+/(film|serie|home)\b""")
        val SEZIONI = listOf("film", "serie", "home")
    }

    /**
     * Rinfresca la voce in fondo; su un 410 rifà il POST memorizzato per la sezione,
     * ne salva la risposta e ripete la richiesta. Gli errori si ignorano.
     */
    private suspend fun rinfresca(
        scopo: String, sezione: String?, lista: String?, chiave: String,
        fallo: suspend () -> Risposta
    ) {
        try {
            var r = fallo()
            if (r.status == 410) {
                // With no stored POST for the section, the refresh stops and the cached entry
                // stays as it was.
                val post = ultimoPost[chiave] ?: return
                val (path, body) = post
                val nuova = Vod.chiavePost(chiave, body) ?: return
                inRete += "POST $path"
                // The replayed POST is saved under its own key before the original request is
                // retried.
                salva(nuova, "generi", lista, postVero(path, body))
                r = fallo()
            }
            salva(scopo, sezione, lista, r)
        } catch (e: CancellationException) { throw e } catch (_: Exception) {}
    }

    /**
     * Legge dalla cache: la voce fresca si serve, quella accettabile si serve e si
     * rinfresca in fondo, quella scaduta si richiede e, se la rete fallisce o non
     * risponde 200 o 410, si serve il corpo vecchio.
     */
    private suspend fun conCache(
        chiave: String, bodyTipo: String?, lista: String, chiaveForza: String,
        fallo: suspend () -> Risposta
    ): Risposta {
        cache.usaLista(lista)
        val c = cache.leggi(chiave)
        if (c != null) when (cache.stato(c, bodyTipo?.let { cache.versioni[it] })) {
            CacheDispositivo.Stato.FRESCA -> return Risposta(200, body = c.corpo)
            CacheDispositivo.Stato.SCADUTA -> {
                val fresca = try {
                    fallo()
                } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
                // Only a 200 or a 410 replaces the stale entry. A network error or any other
                // status serves the old body, reported as a 200.
                if (fresca == null || (fresca.status != 200 && fresca.status != 410)) {
                    return Risposta(200, body = c.corpo)
                }
                salva(chiave, bodyTipo, lista, fresca)
                // A 410 marks the section, so its next rows POST skips the cache once and goes to
                // the network.
                if (fresca.status == 410) forza[chiaveForza] = true
                return fresca
            }
            CacheDispositivo.Stato.VERSIONE_CAMBIATA -> {
                // The acceptable body is returned at once. The refresh runs through `fondo` and
                // its errors are swallowed.
                fondo { rinfresca(chiave, bodyTipo, lista, chiaveForza, fallo) }
                return Risposta(200, body = c.corpo)
            }
        }
        val fresca = fallo()
        salva(chiave, bodyTipo, lista, fresca)
        // With no cached entry a network failure propagates to the caller, and there is no stale
        // body to fall back on.
        if (fresca.status == 410) forza[chiaveForza] = true
        return fresca
    }

    /**
     * Instrada le richieste verso il server vero, passando dalla cache per le righe
     * dei generi e per le pagine 1 delle righe.
     */
    suspend fun rete(
        path: String, method: String, body: String?,
        fallo: suspend (String, String, String?) -> Risposta
    ): Risposta {
        val postM = RE_RIGHE.matchEntire(path)
        if (method == "POST" && postM != null) {
            val sezione = postM.groupValues[1]
            // The POST is stored per section before the key check, so a background refresh that
            // gets a 410 can replay it.
            ultimoPost[sezione] = path to body
            val chiave = Vod.chiavePost(sezione, body) ?: return fallo(path, method, body)
            val lista = body?.let { try { Xui.stringa(
                Xui.obj(Xui.parse(it))?.get("u")) } catch (_: Exception) { null } }
                ?: lista()
            // Dopo un 410 la sezione si richiede alla rete senza passare dalla cache.
            if (forza.remove(sezione) != null) {
                cache.usaLista(lista)
                val fresca = fallo(path, method, body)
                salva(chiave, "generi", lista, fresca)
                return fresca
            }
            return conCache(chiave, "generi", lista, sezione) { fallo(path, method, body) }
        }
        // GET della pagina 1 di una riga: la chiave di cache è la riga con i parametri
        // ordinati, senza `did` e `t`; le altre richieste vanno in rete come prima.
        if (method == "GET") {
            val t = RE_PAGINA.matchEntire(path)?.let { page ->
                val q = page.groupValues[3].split("&").filter { it.isNotEmpty() }
                    .map { it.substringBefore("=") to it.substringAfter("=", "") }
                // Only page 1 is cached, and a missing `pagina` counts as 1. The request also
                // needs a non-empty `righe`, or `per=50` (or `per=53` on `r-popolari`) with no
                // `ordine`.
                if ((q.firstOrNull { it.first == "pagina" }?.second ?: "1") == "1"
                    && (q.firstOrNull { it.first == "righe" }?.second
                        ?.takeIf { it.isNotEmpty() } != null
                        || ((q.firstOrNull { it.first == "per" }?.second == "50"
                            || (page.groupValues[2] == "r-popolari"
                                && q.firstOrNull { it.first == "per" }?.second == "53"))
                            && q.firstOrNull { it.first == "ordine" }?.second.isNullOrEmpty()))
                ) {
                    // Example: `_bo/generi/film/r-x?t=9&per=50&did=3` gives the key
                    // `riga/film/r-x?per=50`, so requests differing only in `did`, `t` or
                    // parameter order share an entry.
                    val (sez, rotta) = page.destructured
                    "riga/$sez/$rotta?" + q
                        .filterNot { it.first == "did" || it.first == "t" }
                        .sortedBy { it.first }
                        .joinToString("&") { "${it.first}=${it.second}" }
                } else null
            }
            if (t != null) {
                val sezione = Vod.sezioneDi(path)!!
                // `r-tendenza` pages take the `tendenza` version, and every other row page takes
                // `generi`.
                val bodyTipo = if (path.startsWith("_bo/generi/$sezione/r-tendenza")) "tendenza" else "generi"
                return conCache(t, bodyTipo, lista(), sezione) {
                    inRete += "GET $path"
                    fallo(path, method, body)
                }
            } else {
                val regge = fallo(path, method, body)
                if (regge.status == 410) {
                    // Senza una sezione riconoscibile nel path si forzano tutte.
                    val sez = Vod.sezioneDi(path) ?: RE_ALTRA.find(path)?.groupValues?.get(1)
                    if (sez != null) forza[sez] = true else SEZIONI.forEach { s -> forza[s] = true }
                }
                return regge
            }
        }
        return fallo(path, method, body)
    }

    /** Salva il corpo (con l'etag) se la risposta è un 200. */
    private fun salva(chiave: String, bodyTipo: String?, lista: String?, r: Risposta) {
        // A non-200 response never overwrites the cache, so a 410 leaves the previous body in
        // place.
        if (r.status != 200) return
        cache.scrivi(chiave, r.body, r.header("ETag"),
            // Per `generi` la versione è il campo `v` del corpo, se c'è;
            // altrimenti vale la versione nota alla cache per il tipo.
            (if (bodyTipo == "generi") try {
                // A missing, blank or unparseable `v` falls back to the cache's known version for
                // the type.
                Xui.stringa(Xui.obj(Xui.parse(r.body))?.get("v"))
                    ?.takeIf { it.isNotBlank() }
            } catch (_: Exception) { null } else null) ?: bodyTipo?.let { cache.versioni[it] },
            lista)    }
}
