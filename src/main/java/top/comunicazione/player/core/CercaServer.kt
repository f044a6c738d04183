package top.comunicazione.player.core

import java.io.StringReader
import java.util.LinkedHashMap

/**
 * CercaServer — lettura dei risultati di ricerca del server e scelta della variante da aprire.
 */
object CercaServer {

  /** Sezioni lette dalla risposta, in quest'ordine. */
  val SEZIONI = listOf("live", "film", "serie")

  /** La variante scelta di un risultato, con la sua categoria e le versioni ammesse. */
  data class Scelta(val risultato: Risultato, val variante: Variante, val categoria: String, val versioni: ArrayList<Versione>)

  /** Le varianti di [risultato] ammesse, secondo [ammesse]. */
  fun versioniDi(
    risultato: Risultato, non: Set<String>,
    chiaveSezione: (String) -> Boolean, nomi: Map<String, String>
  ): ArrayList<Versione> = ammesse(
    risultato.varianti, non, chiaveSezione, nomi,
    { v -> RaggruppaTitoli.rangoDi(v.q) }, { v -> v.q.orEmpty() },
    { v -> v.ext.orEmpty() }, { v -> v.id.toDoubleOrNull()?.toLong() ?: 0L }
  )

  /**
   * Le varianti con una categoria in [non] che passa [chiaveSezione], come versioni (con il nome
   * della categoria da [nomi]), per qualità, poi q, estensione e id.
   */
  private fun ammesse(
    varianti: List<Variante>, non: Set<String>, chiaveSezione: (String) -> Boolean, nomi: Map<String, String>,
    rango: (Variante) -> Int, q: (Variante) -> String, ext: (Variante) -> String, id: (Variante) -> Long,
  ): ArrayList<Versione> = varianti.sortedWith(compareBy(rango, q, ext, id)).mapNotNullTo(ArrayList()) { v ->
    v.cat.firstOrNull { it in non && chiaveSezione(it) }?.let { c -> Versione(v.id, c, v.q, v.ext, nomi[c]) }
  }

  /** Id grezzo come stringa; se è numerico, la sua parte intera. */
  fun id(grezzo: Any?): String? {
    // Whole numbers lose the decimal part: 12.0 gives "12". Values from 1e15 upward keep their
    // double form.
    val s = when (grezzo) {
      null      -> null
      is String -> grezzo
      is Int, is Long -> grezzo.toString()
      is Number -> { val d = grezzo.toDouble(); if (d == Math.floor(d) && Math.abs(d) < 1e15) d.toLong().toString() else d.toString() }
      is Boolean -> grezzo.toString()
      else      -> null
    } ?: return null
    // Numeric strings are cut to their whole part: "7.9" gives "7", while "abc" stays as it is.
    return s.toDoubleOrNull()?.toLong()?.toString() ?: s
  }

  /** Nome da mostrare: il nome, più la qualità in maiuscolo se c'è. */
  fun nome(r: Risultato): String = r.nome + (r.q?.let { " ${it.uppercase()}" } ?: "")

  /** Un risultato dalla sua mappa; null senza nome o senza varianti valide. */
  fun risultato(m: Map<*, *>): Risultato? {
    // A missing or non-list "varianti" counts as empty, which makes the whole result null.
    val variantiRaw = m["varianti"] as? List<*> ?: emptyList<Any>()
    val varianti = ArrayList<Variante>()
    for (v in variantiRaw) {
      val vm = v as? Map<*, *> ?: continue
      // Variants without a readable id are dropped, and so are unreadable category ids.
      val variante = id(vm["id"])?.let { idVariante ->
        Variante(idVariante,
          (vm["cat"] as? List<*>).orEmpty().mapNotNull { id(it) }.toCollection(ArrayList()),
          Xui.stringa(vm["ext"])?.takeIf { it.isNotBlank() },
          Xui.stringa(vm["q"])?.takeIf { it.isNotBlank() })
      }
      if (variante != null) varianti.add(variante)
    }
    // Missing nome also gives null. chiave defaults to "", and anno "5.0" becomes 5.
    return if (varianti.isEmpty()) null
      else Xui.stringa(m["nome"])?.let { nome ->
        Risultato(nome, Xui.stringa(m["chiave"]) ?: "", Xui.stringa(m["anno"])?.toDoubleOrNull()?.toInt(),
          Xui.stringa(m["q"])?.takeIf { it.isNotBlank() }, Xui.stringa(m["icona"])?.takeIf { it.isNotBlank() },
          varianti, Xui.stringa(m["poster"])?.takeIf { it.isNotBlank() })
      }
  }

  /**
   * Legge la risposta del server: per ogni sezione di [SEZIONI] i risultati validi.
   * Null se la risposta manca o non è leggibile.
   */
  fun leggi(risposta: String?): LinkedHashMap<String, ArrayList<Risultato>>? = risposta?.let {
    // Any parsing failure returns null, the same as a missing response.
    try {
      val lettore = Json.Lettore(StringReader(it))
      // A root that is not an object gives null, not an empty map.
      val radice = lettore.valore() as? Map<*, *> ?: return@let null
      // Every section is present in [SEZIONI] order, with an empty list when the response lacks
      // it.
      SEZIONI.associateWithTo(LinkedHashMap<String, ArrayList<Risultato>>()) { s ->
        (radice[s] as? List<*>).orEmpty().mapNotNull { y -> (y as? Map<*, *>)?.let { me -> risultato(me) } }
          .toCollection(ArrayList())
      }
    } catch (e: Exception) { null }
  }

  /**
   * Per ogni risultato, la prima variante con una categoria in [non] accettata da [chiaveSezione];
   * i risultati senza una tale variante restano fuori.
   */
  fun scegli(leggi: List<Risultato>, non: Set<String>, nomi: Map<String, String>,
             chiaveSezione: (String) -> Boolean): ArrayList<Scelta> = ArrayList<Scelta>().apply {
    for (e in leggi) {
      for (variante in e.varianti) {
        // With no matching category, the next variant is tried.
        val categoria = variante.cat.firstOrNull { it in non && chiaveSezione(it) } ?: continue
        // The versions come from all variants of the result, not only the chosen one.
        add(Scelta(e, variante, categoria, versioniDi(e, non, chiaveSezione, nomi)))
        // At most one Scelta per result.
        break
      }
    }
  }

  /** Il [Titolo] della scelta; le versioni solo se sono più di una. */
  fun titolo(scelta: Scelta, flag: Boolean): Titolo = Titolo(
    scelta.variante.id, nome(scelta.risultato), scelta.risultato.poster ?: scelta.risultato.icona,
    scelta.categoria, scelta.variante.ext, flag,
    versioni = if (scelta.versioni.size > 1) scelta.versioni else emptyList())

  /** Query accettabile: da 2 a 60 caratteri, spazi ai bordi esclusi. */
  fun valida(q: String): Boolean = q.trim().length in 2..60

  /** Un titolo della risposta, con le sue varianti. */
  data class Risultato(
    val nome: String,
    val chiave: String,
    val anno: Int?,
    val q: String?,
    val icona: String?,
    val varianti: ArrayList<Variante>,
    val poster: String?,
  )

  /**
   * id and cat hold values already passed through [id].
   */
  data class Variante(
    val id: String,
    val cat: ArrayList<String>,
    val ext: String?,
    val q: String?,
  )
}
