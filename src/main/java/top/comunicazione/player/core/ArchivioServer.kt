/*
 * Android-independent helpers for the archive: data classes for programmes, days, day responses
 * and channel categories, plus converters that turn loosely typed values into strings or integers.
 * It also builds URLs for a day's archive and for timeshift streams, and has a rule that keeps a
 * programme's state from moving backwards.
 */
package top.comunicazione.player.core

import java.util.regex.Pattern

/** Helper senza dipendenze Android. */
object ArchivioServer {
  enum class Stato { PASSATO, IN_ONDA, FUTURO }
  enum class Etichetta { IERI, OGGI, DOMANI, ALTRO }

  data class Programma(
      val titolo: String,
      val inizio: Long,
      val fine: Long,
      val stato: Stato,
      val riproducibile: Boolean,
      val ts: String?,
      val min: Int?,
      val descrizione: String?,
      val sottotitolo: String?,
      val episodio: String?,
      val img: String?,
  )

  data class Giorno(
      val g: String,
      val scarto: Int,
      val etichetta: Etichetta,
      val ts: Long,
  )

  data class GiornoRisposta(
      val s: String,
      val nome: String?,
      val g: String,
      val giorni: Int,
      val fonte: String?,
      val programmi: ArrayList<Programma>,
  )
  data class Canale(val id: String, val nome: String, val icona: String?, val giorni: Int, val q: String?, val epg: Boolean)
  data class Categoria(val id: String, val nome: String, val canali: List<Canale>)
  data class Canali(val v: String?, val categorie: ArrayList<Categoria>)

  /** Identificatore stabile come stringa. */
  fun id(v: Any?): String? = when (v) {
    /**
     * Any non-null result that parses as a number is truncated to a whole-number string, so 3.0
     * and "12.0" give "12"-style output ("3", "12"), "1.5" gives "1", and "abc" is returned
     * unchanged.
     */
    null -> null
    is String -> v
    is Int, is Long -> v.toString()
    is Number -> if (v.toDouble() == Math.floor(v.toDouble()) && Math.abs(v.toDouble()) < 1e15) v.toLong().toString() else v.toDouble().toString()
    is Boolean -> v.toString()
    else -> null
  }?.let { stringa -> val n = stringa.toDoubleOrNull(); if (n != null) n.toLong().toString() else stringa }

  /**
   * Text is parsed as a double and truncated toward zero, so "7.9" gives 7 and "-2.5" gives -2;
   * non-numeric text, booleans and other types give null.
   */
  fun intero(v: Any?): Int? = when (v) {
    null -> null
    is String -> v
    is Int, is Long -> v.toString()
    is Number -> if (v.toDouble() == Math.floor(v.toDouble()) && Math.abs(v.toDouble()) < 1e15) v.toLong().toString() else v.toDouble().toString()
    is Boolean -> v.toString()
    else -> null
  }?.toDoubleOrNull()?.toInt()

  val RE_TS = Regex("^\\d{4}-\\d{2}-\\d{2}:\\d{2}-\\d{2}$")
  private val RE_GIORNO: Pattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$")
  fun percorsoGiorno(did: String?, s: String, g: String) =
    "_bo/archivio/giorno?did=${Xui.encodeURIComponent(did)}&s=${Xui.encodeURIComponent(s)}&g=${Xui.encodeURIComponent(g)}"
  /**
   * State is derived from the clock but only ever advances: a stored IN_ONDA with a computed
   * FUTURO stays IN_ONDA.
   */
  fun statoAdesso(p: Programma, adesso: Long): Stato {
    val calcolato = if (p.fine <= adesso) Stato.PASSATO else if (p.inizio <= adesso) Stato.IN_ONDA else Stato.FUTURO
    fun ordine(s: Stato) = when (s) { Stato.PASSATO -> 2; Stato.IN_ONDA -> 1; Stato.FUTURO -> 0 }
    return if (ordine(calcolato) > ordine(p.stato)) calcolato else p.stato
  }
  /**
   * Uses the same conversion as id without the numeric normalisation; blank results become null.
   */
  fun testo(v: Any?): String? = when (v) { null -> null; is String -> v; is Int, is Long -> v.toString(); is Number -> if (v.toDouble() == Math.floor(v.toDouble()) && Math.abs(v.toDouble()) < 1e15) v.toLong().toString() else v.toDouble().toString(); is Boolean -> v.toString(); else -> null }?.takeIf { it.isNotBlank() }
  /**
   * Returns an empty string when ts fails RE_TS, durata is not positive or streamId is blank.
   */
  fun urlTimeshift(info: ServerInfo?, user: String?, password: String?, durata: Int, ts: String, streamId: String, extra: String?): String =
    if (!RE_TS.matches(ts) || durata <= 0 || streamId.isBlank()) ""
    else "${Xui.baseStream(info)}/timeshift/${Xui.encodeURIComponent(user)}/${Xui.encodeURIComponent(password)}/$durata/$ts/$streamId.ts"

}
