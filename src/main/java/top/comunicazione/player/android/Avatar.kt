package top.comunicazione.player.android

import android.content.Context
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import top.comunicazione.player.core.Json.Lettore
import java.io.StringReader

/**
 * Catalogo degli avatar del profilo, divisi in quattro gruppi. L'elenco vive
 * in `assets/avatar/manifesto.json`.
 *
 * Lettura file per file dagli asset, con cache di processo.
 */
object Avatar {

  /**
   * Un avatar del catalogo: la sua [chiave] nel pacchetto, il [nome]
   * leggibile e il [gruppo] a cui appartiene.
   */
  data class Voce(val chiave: String, val nome: String, val gruppo: String)

  /** Ordine dei gruppi nel selettore. */
  val GRUPPI = listOf("fantasia", "attori", "cartoni", "animali")

  // Cache di processo: al massimo 64 immagini.
  private val memoria = LruCache<String, ImageBitmap>(64)

  /** L'intero catalogo, nell'ordine dato dal manifesto. */
  private var elenco: List<Voce>? = null

  /** Chi possiede la cache in questo momento: la vita dell'app, non della Activity. */
  private var di: Context? = null

  /**
   * Il catalogo completo, in ordine di manifesto. Se il manifesto manca o è
   * corrotto, lista vuota: niente selettore, niente crash.
   */
  fun elenco(context: Context): List<Voce> = elenco ?: run {
    val letto = try {
      val testo = context.assets.open("avatar/manifesto.json").bufferedReader().use { it.readText() }
      val radice = Lettore(StringReader(testo)).valore() as? Map<*, *>
      // Voci senza chiave scartate; nome e gruppo mancanti hanno un ripiego.
      ((radice?.get("avatar") as? List<*>) ?: emptyList<Any?>())
        .mapNotNull { it as? Map<*, *> }
        .mapNotNull { voce ->
          val chiave = voce["chiave"] as? String ?: return@mapNotNull null
          // A missing nome falls back to the key, a missing gruppo to fantasia.
          Voce(chiave, voce["nome"] as? String ?: chiave, voce["gruppo"] as? String ?: "fantasia")
        }
    } catch (e: Exception) {
      emptyList()
    }
    // The result is cached even when empty, so a missing or corrupt manifest is read once per
    // process and never retried.
    letto.also { elenco = it }
  }

  /**
   * La scena dell'avatar, o `null` se la chiave non è canonica o l'immagine
   * non si può leggere.
   */
  fun immagine(context: Context, chiave: String): ImageBitmap? {
    val applicata = context.applicationContext
    // Identity check: a different application context clears every cached image before use.
    if (applicata !== di) {
      memoria.evictAll()
      di = applicata
    }
    // Hits skip the key check; only keys that passed it are ever stored.
    memoria.get(chiave)?.let { return it }
    // Solo chiavi canoniche tipo a014/a031: chiavi non canoniche o
    // path-traversal falliscono qui, prima di toccare AssetManager.
    if (!chiave.matches(Regex("^a[0-9]{3}$"))) return null
    val bitmap = try {
      // decodeStream gives null for undecodable data; that and any open error return null without
      // caching, so the next call tries again.
      context.assets.open("avatar/$chiave.webp").use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
      null
    } ?: return null
    return bitmap.asImageBitmap().also { memoria.put(chiave, it) }
  }
}
