package top.comunicazione.player.core

import java.io.StringReader
import kotlin.coroutines.cancellation.CancellationException
import top.comunicazione.player.android.Applicazione

/**
 * Cache EPG dell'Archivio.
 * Dipende solo da http, orologio e apiUrl passati nel costruttore.
 * Stato proprio: tabelle.
 */
class ArchivioTabelle(
  private val http: Applicazione.ReteUnica,
  private val orologio: Orologio,
  private val apiUrl: () -> String
) {
  private val tabelle = hashMapOf<String, Pair<Long, List<Any?>>>()

  /** Carica la tabella EPG grezza di uno streamId con cache di 5 minuti. */
  suspend fun di(streamId: String): List<Any?> {
    val vuoto: List<Any?> = emptyList()
    // The entry's age counts from before the request is made.
    val ora = System.currentTimeMillis()
    tabelle[streamId]?.let { (quando, dati) ->
      if (ora - quando < 5 * 60 * 1000L) return dati
    }
    val baseApi = apiUrl()
    if (baseApi.isEmpty()) return vuoto
    return try {
      val url = Xui.urlAzione(baseApi, "get_simple_data_table", null) +
        "&stream_id=" + Xui.encodeURIComponent(streamId)
      val r = Vod.richiedi(http, url, 6000)
      // Failures, like a missing base URL, return an empty list without caching it, so the next
      // call retries.
      if (!r.ok) return vuoto
      val j = Json.Lettore(StringReader(r.body)).valore() as? Map<*, *>
      val elenco = (j?.get("epg_listings") as? List<Any?>) ?: vuoto
      // An empty listing is cached too, and is not requested again for five minutes.
      tabelle[streamId] = Pair(ora, elenco)
      elenco
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      vuoto
    }
  }

  fun svuota() { tabelle.clear() }
}
