/*
 * Loads and caches the first page of a film's virtual server rows. riga sends special rows other
 * than r-popolari, and row sets without a righeId, to generi.pagina. Otherwise it reuses a cached
 * page keyed filmId|rigaId|righeId when the versions allow, or fetches one through conFiltro using
 * the path built by paginaLambda. conFiltro retries once after a 410 by dropping the cached row
 * set.
 */
package top.comunicazione.player.core

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * Stato e logica di caricamento delle righe virtuali del server.
 */
class RigheServerStato(
    private val generi: GeneriStato,
    private val did: () -> String?,
    private val rete: suspend (path: String, method: String, body: Any?) -> Risposta,
) {

    /** Cache in memoria delle pagine: chiave filmId|riga|righeId. */
    private val righe = generi.pagine<GeneriTmdb.Pagina>()
    @Volatile var versioneAttori: String? = null
    val attori = generi.pagine<GeneriTmdb.Pagina>()

    /**
     * Returns the response only when it is ok, and null when the device id, the row data or the
     * path is missing.
     */
    suspend fun conFiltro(filmId: String, filtri: List<String>, path: (String, GeneriTmdb.Righe) -> String?): Risposta? {
        val id = did() ?: return null
        val dati = generi.righe(filmId, filtri) ?: return null
        val p = path(id, dati) ?: return null
        var r = rete(p, "GET", null)
        if (r.status == 410) {                            // 410: ricarica le righe e riprova una volta
            // The stale row-set entry is removed under the map's own lock, so the reload below
            // starts from fresh row data.
            synchronized(generi.righe) { generi.righe.remove(GeneriStato.chiaveRighe(filmId, filtri)) }
            val d = generi.righe(filmId, filtri) ?: return null
            val p2 = path(id, d) ?: return null
            r = rete(p2, "GET", null)
        }
        return if (r.ok) r else null
    }

    suspend fun riga(filmId: String, rigaId: String, filtri: List<String>): GeneriTmdb.Pagina? {
        if (eSpeciale(rigaId) && rigaId != "r-popolari") return generi.pagina(filmId, rigaId, filtri)
        val dati = generi.righe(filmId, filtri) ?: return null
        if (dati.righeId == null) return generi.pagina(filmId, rigaId, filtri)
        val chiave = "$filmId|$rigaId|${dati.righeId}"
        val versione = generi.versione
        // A cached page is reused when there is no current version, when the page carries no
        // version, or when the versions match.
        synchronized(righe) { righe[chiave] }?.let { if (versione == null || it.v.isEmpty() || it.v == versione) return it }
        // Filled by the path lambda with the righeId actually sent. After a 410 retry it can
        // differ from dati.righeId above.
        val versioneEtag = Ref.ObjectRef<String?>()
        return try {
            val path = paginaLambda(versioneEtag, this, filmId, rigaId)
            val r = conFiltro(filmId, filtri, path) ?: return null
            ContentUtils.leggiPagina(r.body)?.also { p ->
                val v = versioneEtag.element
                // Keyed by that id, so a page fetched after a retry is stored under the refreshed
                // row set's key.
                if (v != null) synchronized(righe) { righe["$filmId|$rigaId|$v"] = p }  // salva con l'id impostato dal percorso
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation reaches the caller instead of turning into a null page.
            throw e
        } catch (_: Exception) { null }
    }

    /** Il percorso della pagina 1 di [rigaId] con le righe del server; ne ricorda l'id in [righeId]. */
    private fun paginaLambda(righeId: Ref.ObjectRef<String?>, stato: RigheServerStato, filmId: String, rigaId: String): (String, GeneriTmdb.Righe) -> String? =
        { did, dati ->
            righeId.element = dati.righeId
            dati.righeId?.let { ContentUtils.percorsoPagina(filmId, rigaId, did, dati.filtro, 1, 50, null) + "&righe=" + Xui.encodeURIComponent(it) }
        }
}
