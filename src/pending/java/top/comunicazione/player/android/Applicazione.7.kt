package top.comunicazione.player.android

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.work.Configuration
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Connessioni.Lettura
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.SessioneXxx
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione
import top.comunicazione.player.core.Xui

class Applicazione : Application(), Configuration.Provider {

  /** Dopo la scelta della modalità apre la lista selezionata, o la pagina del codice se non ce n'è una. */
  fun avvioDopoModalita() {
    val nav = navigazione
    // Entering the list needs both a selected playlist and a non-empty list.
    val haLista = archivio.selezionata() != null && archivio.lista().isNotEmpty()
    nav.profiloAperto = false
    if (haLista) {
      // The list is entered from an empty back stack.
      nav.pila.clear()
      nav.entra(false)
    } else nav.vai(Pagina.CODICE, false)
  }

  /** Mostra l'avviso, tranne quando un riproduttore vivo è in privacy muta. */
  fun avvisoPrivacy(messaggio: String) {
    // Any single live player in privacy mute suppresses every notice. The suppression is logged
    // instead.
    if (vivi.any { it.stato.privacyMuta }) {
      azione("privacy", "avviso non mostrato: canale in mpd")
      return
    }
    suAvviso(messaggio)
  }

  lateinit var catalogo: Catalogo
  /** Scheda VOD aperta. */
  var schedaAperta: RichiestaVod? = null
  /** Cresce quando cambia la versione della scheda già aperta. */
  var versioneScheda by mutableIntStateOf(0)
    private set

  /** Cambia la versione del titolo già aperto nella scheda. */
  fun cambiaVersione(versione: Versione) {
    val scheda = schedaAperta ?: return
    azione("scheda", "versione ${versione.id}")
    schedaAperta = RichiestaVod(scheda.titolo.conVersione(versione))
    versioneScheda++
  }
  /** Ultima azione dell'utente, nella forma "pagina: cosa". */
  @Volatile var ultimaAzione: String? = null
    private set
  fun azione(pagina: String, cosa: String) {
    ultimaAzione = "$pagina: $cosa"
    segnaVita { ultimaAzione }
  }
  var archivioStato: ArchivioStato? = null
    private set

  var datiListaStato by mutableIntStateOf(0)
  /** Categorie degli eventi live, nei cui canali il nome visibile perde il prefisso. */
  @Volatile var categorieEventiLive: Set<String> = emptySet()
  var ricercaTradizionale = ""
  var homeRicerca = ""
  /** Azione in attesa del PIN 18+; null se nessuna. */
  var pinXxxPorta by mutableStateOf<(() -> Unit)?>(null)
    private set
  val categorieVuoteSegnalate: MutableSet<String> = Collections.synchronizedSet(HashSet())
  /** Stato della sessione 18+ della playlist. */
  val sessioneXxx by lazy { SessioneXxx(this) }
  /** Cataloghi interi per sezione, con la chiave con cui sono stati letti. */
  private val indici = HashMap<String, Pair<String, SoftReference<List<Titolo>>>>()
  /** Indica all'UI un catalogo intero in scarico. */
  var catalogoInScarico by mutableStateOf(false)
  /**
   * With SupervisorJob a failing child does not cancel the scope or its siblings.
   */
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /** Valore del campo `chiave` nel profilo `campo` della playlist chiamata `lista`. */
  fun campoProfilo(campo: Int, lista: String, chiave: String): Any? =
    archivio.lista().firstOrNull { it.playlistName == lista }?.let { Profili.campi(campo, it.extra)[chiave] }

  /** Costruisce un Canale da una riga Xtream; negli eventi live il nome visibile perde il prefisso fino a '|'. */
  fun canaleDa(raw: Map<String, Any?>): Canale {
    val nomeOriginale = Xui.stringa(raw["name"]) ?: ""
    val categoria = Xui.stringa(raw["category_id"])
    // A null category never strips the prefix. "IT| Match" becomes "Match", a name without '|' is
    // kept, and "IT|" would be empty, so the original is kept.
    val nome = if (categoria != null && categoria in categorieEventiLive) {
      val barra = nomeOriginale.indexOf('|')
      if (barra >= 0) nomeOriginale.substring(barra + 1).trimStart().ifEmpty { nomeOriginale } else nomeOriginale
    } else nomeOriginale
    return Canale(
      Xui.stringa(raw["stream_id"]) ?: "",
      nomeOriginale,
      Xui.stringa(raw["stream_icon"]),
      Xui.stringa(raw["direct_source"]),
      categoria,
      nome,
    )
  }

  /** Azzera una parte dei dati della lista; restituisce l'esito o "errore". */
  suspend fun cancella(chiave: String, extra: Int): String {
    azione("impostazioni", "cancella $chiave")
    val risultato = try {
      // A result that is not a String throws ClassCastException, which becomes "errore".
      portabilita.azzeraParte(extra, listOf(chiave)) as String
    } catch (e: CancellationException) {
      throw e
    } catch (_: Exception) {
      "errore"
    }
    azione("impostazioni", "cancella $chiave: $risultato")
    // Bumped even on error, so observers of the list data reload in every case.
    datiLista = datiListaStato + 1
    return risultato
  }

  /** Tutto il catalogo della sezione, riusato dalla cache se la chiave combacia; vuoto in caso di errore. */
  suspend fun catalogoIntero(sezione: String, aggiorna: Boolean): List<Titolo> {
    val verCat = catalogo.chiaveTitoli(sezione, "tutti")
    // Serves from cache only when the stored key matches the current one and the soft reference
    // has not been cleared. A cache hit returns before the try block, so catalogoInScarico is left
    // unchanged.
    synchronized(indici) { indici[sezione]?.takeIf { it.first == verCat }?.second?.get()?.let { return it } }
    return try {
      withContext(Dispatchers.Default) {
        val titoli = catalogo.indicizza(sezione, aggiorna) {
          // The flag is raised only if indicizza calls this callback. The finally block lowers it
          // on success, failure or a swallowed error.
          catalogoInScarico = true
        }
        synchronized(indici) { indici[sezione] = verCat to SoftReference(titoli) }
        titoli
      }
    } catch (_: Exception) {
      emptyList()
    } finally {
      catalogoInScarico = false
    }
  }

  /** Segnala alla telemetria una categoria vuota o fallita. */
  fun categoriaVuota(sezione: String, id: String, nome: String?, fallita: Boolean) {
    val esito = if (fallita) "errore" else "vuota"
    // Ogni categoria si segnala una sola volta per sessione e per esito.
    val chiave = "$sezione:$id:$esito"
    // The synchronized set's add returns false for a key already present, so concurrent callers
    // send a single event.
    if (!categorieVuoteSegnalate.add(chiave)) return
    telemetria.track("categoria_vuota", linkedMapOf("sezione" to sezione, "id" to id, "nome" to nome, "esito" to esito))
  }

  /** Categorie della sezione con id non vuoto; lista vuota in caso di errore. */
  suspend fun categorieDi(sezione: String): List<Categoria> {
    return try {
      catalogo.categorie(sezione)
        .filterIsInstance<Map<*, *>>()
        .map { c ->
          Categoria(
            Xui.stringa(c["category_id"]) ?: "",
            Xui.stringa(c["category_name"]) ?: "",
          )
        }.filter { it.id.isNotEmpty() }
    } catch (_: Exception) {
      emptyList()
    }
  }

  /** True se la playlist selezionata chiede il PIN per i contenuti 18+. */
  fun chiedePinXxx(): Boolean {
    val lista = archivio.selezionata() ?: return false
    // profilo is null when no profile matches the one in use.
    val profilo = Profili.elenco(lista.extra).firstOrNull { it.n == Profili.inUso(lista.extra) }
    return sessioneXxx.chiedePin(lista.playlistName, profilo)
  }

  /** Chiude la sessione 18+ e azzera lo stato legato alla playlist. */
  fun chiudiSessioneXxx() {
    sessioneXxx.chiudi()
    // Any action still waiting for the PIN is discarded with the session.
    pinXxxPorta = null
    archivioStato = null
    ricercaTradizionale = ""
    homeRicerca = ""
  }

  /**
   * Aggiunge o toglie un VOD dai preferiti di film o serie; un titolo aggiunto va in testa.
   * Restituisce true se il titolo è stato aggiunto.
   */
  fun commutaPreferitoVod(t: Titolo): Boolean {
    val serie = t.serie
    val gruppo = ArrayList(preferitiVod(serie))
    // removeAll returns false when no entry had this id, meaning it is an addition. It also drops
    // every duplicate with the same id.
    val aggiunto = !gruppo.removeAll { it.id == t.id }
    if (aggiunto) gruppo.add(0, t)
    val chiave = if (serie) "favoriteSeries" else "favoriteMovies"
    scriviExtra(gruppo.map { mappaDi(it) }, chiave)
    suAvviso(if (aggiunto) "Aggiunto ai preferiti" else "Tolto dai preferiti")
    return aggiunto
  }

  /** Esegue l'azione sul titolo, chiedendo prima il PIN se il titolo è 18+. */
  fun conPinXxxTitolo(t: Titolo, azione: () -> Unit) {
    // With no PIN required the action runs at once.
    if (!chiedePinXxx()) return azione()
    val playlist = archivio.selezionata()
    // When the section is already known for the playlist the check runs now. Otherwise it is
    // deferred to a main-thread coroutine.
    if (saputeDellaLista(playlist?.playlistName).sezioni.contains(if (t.serie) "series" else "movies")) {
      if (xxxNoto(t) && chiedePinXxx()) {
        this.azione("xxx", "pin porta")
        pinXxxPorta = azione
      } else azione()
      return
    }
    val schermataAttesa = navigazione.corrente
    scope.launch {
      // Se intanto l'utente ha cambiato pagina, non si apre nulla.
      if (navigazione.corrente != schermataAttesa) return@launch
      if (xxxNoto(t) && chiedePinXxx()) pinXxxPorta = azione else azione()
    }
  }

  /** Segnala alla telemetria che il server ha esaurito le connessioni. */
  fun connessioniPiene(l: Lettura, via: String, cosa: String?, extra: Map<String, Any?>) {
    val utente = archivio.selezionata()?.playlistUsername
    telemetria.track(
      "connessioni_piene",
      linkedMapOf<String, Any?>(
        "max" to l.max,
        "attive" to l.attive,
        "via" to via,
        "cosa" to cosa,
      ).apply {
        // A blank username is omitted and a long one is cut to 120 characters.
        utente?.takeIf { it.isNotBlank() }?.let { put("u", it.take(120)) }
        // Extra entries never overwrite max, attive, via, cosa or u.
        for ((k, v) in extra) if (!containsKey(k)) put(k, v)
      },
    )
  }

}
