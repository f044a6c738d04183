package top.comunicazione.player.core

/**
 * Funzioni pure (senza Android) del selettore di profilo.
 * Puri = JVM-testabili.
 */
object Profili {

  /** I 3 tipi di profilo. */
  val TIPI: List<String> = listOf("adulto_xxx", "adulto", "bambino")

  /** I campi che si salvano per ciascun profilo. */
  val CAMPI: List<String> = listOf(
    "favoriteMovies", "favoriteSeries", "favoritesLiveTV",
    "channelHistory",
    "continueWatchingMovies", "continueWatchingMoviesTitoli",
    "continueWatchingSeries", "continueWatchingSeriesTitoli",
    "ultimiEpisodiSerie",
    "parentalPassword", "ordinamentoFilm", "ordinamentoSerie", "catBambino",
    "categorieProfilo", "noCronologia", "autoplaySpenta", "generiTmdbSpenti",
    "stileModerno",
  )

  private val CATBAMBINO_SPINA: List<String> = listOf("adulto", "bambino")

  /** Ambito del PIN: senza campo vale "profilo". */
  fun ambitoDa(o: Any?): String = if (o == "xxx") "xxx" else "profilo"

  /** Valore come testo; i numeri interi senza decimali, gli altri tipi `null`. */
  private fun testo(v: Any?): String? = when (v) {
    is String -> v
    is Int, is Long -> v.toString()
    is Number -> v.toDouble().let { if (it == Math.floor(it) && kotlin.math.abs(it) < 1e15) it.toLong().toString() else it.toString() }
    is Boolean -> v.toString()
    else -> null
  }

  fun profiloDa(o: Map<String, Any?>): Profilo? {
    val n = when (val v = o["n"]) {
      is String -> v
      is Int, is Long -> v.toString()
      is Number -> v.toDouble().let { if (it == Math.floor(it) && kotlin.math.abs(it) < 1e15) it.toLong().toString() else it.toString() }
      is Boolean -> v.toString()
      else -> null
    }?.toDoubleOrNull() ?: return null
    // Truncates the value, so 5.5 is accepted as 5 and 0.5 becomes 0 and is rejected. Booleans
    // fail the parse above.
    val numero = n.toInt()
    if (numero !in 1..5) return null
    val tipo = (o["tipo"] as? String)?.let { if (it in TIPI) it else null } ?: "adulto"
    val nome = o["nome"] as? String ?: ""
    val avatar = o["avatar"] as? String ?: "a001"
    // An empty PIN counts as no PIN.
    val pin = (o["pin"] as? String)?.takeIf { it.isNotEmpty() }
    val pinAmbito = ambitoDa(o["pin_ambito"])
    return Profilo(numero, nome, avatar, tipo, pin, pinAmbito)
  }

  /** `profili` di `extra` → elenco valido (numeri 1..5), deduplicato e ordinato per numero. */
  fun elenco(extra: Map<String, Any?>): List<Profilo> {
    val dopoInversione = extra["profili"] as? List<*> ?: return emptyList()
    val profili = dopoInversione.mapNotNull { (it as? Map<String, Any?>)?.let { p -> profiloDa(p) } }
    // Dedup per numero: vince il primo
    val visti = mutableSetOf<Int>()
    // `add` is false for a repeated number, so the first entry in list order wins, before sorting.
    val deduplicato = profili.filter { visti.add(it.n) }
    return deduplicato.sortedBy { it.n }
  }

  /**
   * Campi del profilo `i`: se è quello in uso si leggono da `extra`,
   * altrimenti dal suo cassetto in `datiProfili`.
   */
  fun campi(i: Int, extra: Map<String, Any?>): Map<String, Any?> =
    if (i == inUso(extra)) extra.filterKeys { it in CAMPI }
    else cassetti(extra)[i.toString()] as? Map<String, Any?> ?: emptyMap()

  fun cassetti(extra: Map<String, Any?>): Map<String, Any?> =
    (extra["datiProfili"] as? Map<String, Any?>)?.mapNotNull {
      val k = it.key
      val v = it.value as? Map<String, Any?> ?: return@mapNotNull null
      k to v
    }?.toMap() ?: emptyMap()

  /** Categorie di `catBambino` come coppie (chiave, nome); senza chiave vengono scartate. */
  fun categorieBambino(extra: Map<String, Any?>): List<Pair<String, String>> =
    ((extra["catBambino"] as? List<*>) ?: emptyList<Any?>())
      .filterIsInstance<Map<*, *>>()
      .mapNotNull { m -> (m["chiave"] as? String)?.let { it to (m["nome"] as? String ?: "") } }

  /**
   * Salva `campi` (solo quelli di [CAMPI]) per il profilo `i`: se è quello
   * in uso sostituiscono i campi di `extra`, altrimenti vanno nel suo
   * cassetto di `datiProfili`.
   */
  fun conCampi(extra: Map<String, Any?>, i: Int, campi: Map<String, Any?>): Map<String, Any?> {
    val campiFiltrati = campi.filterKeys { it in CAMPI }
    return if (i == inUso(extra)) {
      // Profilo corrente: i campi vanno direttamente in extra
      val daSpina = extra.filterKeys { it !in CAMPI }
      // Fields of [CAMPI] missing from `campi` are removed from extra, not kept.
      daSpina + campiFiltrati
    } else {
      val esistenti = cassetti(extra).toMutableMap()
      // The drawer is replaced as a whole, not merged.
      esistenti[i.toString()] = campiFiltrati
      // Drawers that are not maps are lost here, because [cassetti] skips them.
      extra + ("datiProfili" to esistenti)
    }
  }

  /**
   * Sostituisce l'elenco dei profili: scarta i duplicati, ordina per numero
   * e toglie da `datiProfili` i cassetti orfani. Se il profilo in uso è
   * sparito passa al primo.
   */
  fun conElenco(profili: List<Profilo>, extra: Map<String, Any?>): Map<String, Any?> {
    val normalizzati = profili
      .distinctBy { it.n }
      .sortedWith(compareBy<Profilo> { it.n })
    val numeriValidi = normalizzati.map { it.n }.toSet()
    val estra = migra(extra)
    // This reads the old `profili` in extra, not the new list, so it is the number in use before
    // the replacement.
    val inUso = inUso(estra)
    // Keys that are not numbers become null, never match, and are dropped along with drawers of
    // removed profiles.
    val cassetti = cassetti(estra).filterKeys { it.toIntOrNull() in numeriValidi }
    val elenco = normalizzati.map { p ->
      linkedMapOf<String, Any?>(
        "n" to p.n, "nome" to p.nome, "avatar" to p.avatar,
        "tipo" to p.tipo, "pin" to p.pin,
      ).apply { if (p.pinAmbito == "xxx") put("pin_ambito", "xxx") }
    }
    val conProfili = estra + ("profili" to elenco) + ("datiProfili" to cassetti)
    if (inUso !in numeriValidi) {
      // Profilo in uso non più in elenco → adotta il primo, con i campi del suo cassetto
      val nuovoInUso = normalizzati.firstOrNull()?.n ?: 1
      val suoSnapshot = cassetti[nuovoInUso.toString()] as? Map<String, Any?> ?: emptyMap()
      // The in-use profile has left the list, so its flat fields and `profiloScelto` are dropped
      // and the first profile's saved fields replace them. [scelto] then reads false until a
      // profile is chosen again.
      val piattoIntero = (conProfili.filterKeys { it !in CAMPI && it != "profiloScelto" } + suoSnapshot).toMutableMap()
      // The new in-use profile's fields now sit flat in extra, so its drawer is removed to keep
      // each profile's fields in exactly one place.
      piattoIntero["datiProfili"] = cassetti - nuovoInUso.toString()
      piattoIntero["profiloInUso"] = nuovoInUso
      return piattoIntero
    }
    return conProfili
  }

  /** Profili ricevuti dal server, ognuno col flag `cancellato`. */
  fun daServer(o: Any?): List<Pair<Profilo, Boolean>> =
    ((o as? List<*>) ?: emptyList<Any?>())
      .filterIsInstance<Map<String, Any?>>()
      .mapNotNull { m ->
        profiloDa(m + ("nome" to (m["nome"] ?: "")))?.let { it to (m["cancellato"] == true) }
      }

  /**
   * Migrazione: se manca `profiloInUso` lo imposta a 1. Idempotente.
   */
  fun migra(extra: Map<String, Any?>): Map<String, Any?> {
    // An existing key is kept even when null or invalid; [inUso] handles the fallback.
    if (extra.containsKey("profiloInUso")) return extra
    val amp = extra.toMutableMap()
    amp["profiloInUso"] = 1
    return amp
  }

  fun inUso(extra: Map<String, Any?>): Int {
    val profili = elenco(extra)
    val numero = when (val v = extra["profiloInUso"]) {
      is String -> v
      is Int, is Long -> v.toString()
      is Number -> v.toDouble().let { if (it == Math.floor(it) && kotlin.math.abs(it) < 1e15) it.toLong().toString() else it.toString() }
      is Boolean -> v.toString()
      else -> null
    }?.toDoubleOrNull()?.toInt() ?: 1
    // Returns a listed number whenever the list is non-empty. For example, "3.7" becomes 3, and
    // text that is not a number becomes 1, then the lowest listed number if 1 is absent.
    return if (profili.any { it.n == numero }) numero else profili.firstOrNull()?.n ?: 1
  }

  fun profiloInUso(extra: Map<String, Any?>): Profilo {
    val inUso = inUso(extra)
    // The fallback is reached only when the list is empty, since [inUso] otherwise returns a
    // listed number.
    return elenco(extra).firstOrNull { it.n == inUso }
      ?: Profilo(inUso, "", "a001", "adulto_xxx", null, "profilo")
  }

  /**
   * La lista con in uso il profilo [n]: i campi del profilo lasciato vanno nel suo cassetto,
   * quelli di [n] escono dal suo; il profilo risulta scelto.
   */
  fun conInUso(p: Playlist, n: Int): Playlist {
    val extra = migra(p.extra)
    val prima = inUso(extra)
    val cassetti = cassetti(extra).toMutableMap()
    if (prima != n) {
      cassetti[prima.toString()] = campi(prima, extra)
      cassetti.remove(n.toString())
    }
    val piatto = if (prima == n) extra else extra.filterKeys { it !in CAMPI } + campi(n, extra)
    return p.copy(extra = piatto + mapOf("datiProfili" to cassetti, "profiloInUso" to n, "profiloScelto" to true))
  }

  /** `true` se non c'è nessun profilo valido. */
  fun senzaProfili(extra: Map<String, Any?>): Boolean = elenco(extra).isEmpty()

  /** `true` se i profili sono già stati letti (chiave `profili` presente). */
  fun letta(extra: Map<String, Any?>): Boolean = extra.containsKey("profili")

  fun scelto(extra: Map<String, Any?>): Boolean =
    (extra["profiloScelto"] == true) || (testo(extra["profiloScelto"]) == "true")

  /** `noCronologia` come boolean. */
  fun noCronologia(extra: Map<String, Any?>): Boolean =
    extra["noCronologia"] == true || testo(extra["noCronologia"]) == "true"

  /** `autoplaySpenta` come boolean. */
  fun autoplaySpenta(extra: Map<String, Any?>): Boolean =
    extra["autoplaySpenta"] == true || testo(extra["autoplaySpenta"]) == "true"

}
