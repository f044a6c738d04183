package top.comunicazione.player.android

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.speech.SpeechRecognizer
import androidx.compose.runtime.Latch
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.util.Pools
import androidx.core.view.MenuHostHelper
import androidx.work.Configuration
import androidx.work.impl.model.WorkNameDao_Impl
import com.google.common.base.`Splitter$1`
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Collections
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import top.comunicazione.player.Gradiente
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.Attivazione
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.Collega
import top.comunicazione.player.core.Config
import top.comunicazione.player.core.DashClearKey
import top.comunicazione.player.core.Domini
import top.comunicazione.player.core.GeneriStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Identita
import top.comunicazione.player.core.Navigazione
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PermessoInstallazione
import top.comunicazione.player.core.PiuCercatiStato
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.PrivacyStato
import top.comunicazione.player.core.Qr
import top.comunicazione.player.core.RigheServerStato
import top.comunicazione.player.core.RitornoLista
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.StileModerno
import top.comunicazione.player.core.Telemetria
import top.comunicazione.player.core.Vita
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.XxxCatalogo

open class Applicazione : Application(), Configuration.Provider {

    lateinit var accesso: Accesso
    lateinit var aggiornatore: Aggiornatore
    var apriGenereTmdb: ((String) -> Unit)? = null
    var apriSquadra: ((String) -> Unit)? = null
    lateinit var archivio: MatcherMatchResult
    lateinit var archivioStato: ArchivioStato
    lateinit var attivazione: Attivazione
    @Volatile var canaleDaAprire: Canale? = null
    @Volatile var canaleInVisione: String? = null
    lateinit var catalogo: Catalogo
    lateinit var categorieAperte: Pools.SimplePool<Any>
    @Volatile var cercaVoceAllIngresso = false
    lateinit var collega: Collega
    @Volatile var collegaInAttesa: String? = null
    lateinit var config: Config
    lateinit var crash: Gradiente
    lateinit var depositoVita: DepositoFile
    @Volatile var discoveryDetta = false
    lateinit var domini: Domini
    var flussoLiveAperto: String? = null
    lateinit var generi: GeneriStato
    lateinit var identita: Identita
    @Volatile var inAttesaDiLettura: String? = null
    @Volatile var inPrimoPiano = false
    @Volatile var inizialiInCorso = false
    lateinit var memoria: MenuHostHelper
    @Volatile var menuDisegnoIstanza = 0
    lateinit var modalita: Gradiente
    var modificaProfilo: ModificaProfilo? = null
    lateinit var navigazione: Navigazione
    lateinit var permesso: PermessoInstallazione
    lateinit var piuCercati: PiuCercatiStato
    var playerAperto: WorkNameDao_Impl? = null
    lateinit var privacy: PrivacyStato
    @Volatile var proporzioniSessione = 0
    var provaInSilenzio: Deferred<*>? = null
    var provePrivacyInCorso = 0
    @Volatile var qrCorrente: Qr? = null
    @Volatile var registrataDalServer = false
    @Volatile var registrazioneRiprovata = false
    var reteUnica: ReteUnica? = null
    lateinit var righeServer: RigheServerStato
    @Volatile var ritornoLista: RitornoLista.Ritorno? = null
    var sceltaProposta = false
    var schedaAperta: RichiestaVod? = null
    @Volatile var servizioMostrato = false
    lateinit var sonda: Sonda
    lateinit var stileModerno: StileModerno
    lateinit var telemetria: Telemetria
    var trailerId: String? = null
    var ultimaRichiestaDati = 0L
    lateinit var vetrine: MatcherMatchResult
    var vitaPrecedente: Vita.Stato? = null
    @Volatile var voceDetta = false
    lateinit var xxxCatalogo: XxxCatalogo

    val categorieVuoteSegnalate: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    val erroriPlayerSegnalati = MenuHostHelper(21)

    val usciteAudio = `Splitter$1`(17)

    /**
     * SupervisorJob keeps one failing child from cancelling the others. Dispatchers.Main runs
     * bodies on the main thread unless a child switches dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val orologio = Xui()

    /**
     * This is a new value each time the process starts, so it lasts for one session only.
     */
    var semeSessione = Random().nextLong()

    var versioneScheda by mutableIntStateOf(0)

    val squadre by lazy { Squadre(this) }

    val diretta by lazy { Diretta(this) }

    val home = HomeStato(HomeStato.Scheda.HOME)

    val schedeModerno by lazy { SchedeModerno(this) }

    val graficaCategorie by lazy { GraficaCategorie(this) }

    val cacheDispositivo by lazy { CacheDispositivo(this) }

    val cacheRighe by lazy { CacheRighe(this) }

    val correlatiModerno by lazy { CorrelatiModerno(this) }

    val homeFilm = HomeStato(HomeStato.Scheda.FILM)

    val homeSerie = HomeStato(HomeStato.Scheda.SERIE)

    var liveSchermoIntero by mutableStateOf(false)

    val guida by lazy { Guida(this) }

    var homeRicerca = ""

    @Volatile var homeDiagnosi = ""

    val ricercaVocaleDisponibile: () -> Boolean = { SpeechRecognizer.isRecognitionAvailable(this) }

    @Volatile var ultimaAzione = ""

    @Volatile var menuDisegno = -1

    val sceltaAudio = ConcurrentHashMap<String, String>()

    val separatoreGuida: () -> String = { " · " }

    var esci: () -> Unit = {}

    @Volatile var statoVita = Vita.Stato(0L)

    /**
     * Having one thread means writes run one at a time, in the order they were submitted.
     */
    val scrittoreVita: ExecutorService = Executors.newSingleThreadExecutor()

    val segnaliModalita: () -> Gradiente = { modalita }

    var touch by mutableStateOf(false)

    val registrazioneFatta = CompletableDeferred<Unit>()

    /**
     * With CONFLATED, send never suspends, and several wake-ups sent before the receiver runs
     * merge into one.
     */
    val svegliaRegistrazione = Channel<Unit>(Channel.CONFLATED)

    val turnoRegistrazione = Mutex()

    val svegliaLoggata = Channel<Unit>(Channel.CONFLATED)

    val secondoPiano by lazy { SecondoPiano(this) }

    // Richiede i manifest MPD al backoffice, solo a registrazione avvenuta.
    val mpdDalBackoffice = DashClearKey.DalBackoffice(
        orologio,
        { percorso: String, parametri: Map<String, String> -> chiediMpd(percorso, parametri) },
        { registrataDalServer },
    )

    val portabilita by lazy { Portabilita(this) }

    var datiListaStato by mutableIntStateOf(0)

    val svegliaGiro = Channel<Unit>(Channel.CONFLATED)

    @Volatile var categorieEventiLive: Set<String> = emptySet()

    val sessioneXxx by lazy { SessioneXxx(this) }

    val profiliInizialiTesto: () -> String = { config.toString() }

    val categoriePerIlBambino: suspend () -> Set<String> = { categorieVuoteSegnalate.toSet() }

    var privacyScelta by mutableStateOf(false)

    var servizioNonRaggiungibile by mutableStateOf(false)

    @Volatile var segnalaServizio = true

    // Dice se il dispositivo ha una rete con accesso a Internet.
    @Volatile var reteDelDispositivo: () -> Boolean = {
        val gestore = getSystemService(ConnectivityManager::class.java)
        gestore?.getNetworkCapabilities(gestore.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * Lazy properties are built once, on first access, and the default lazy is synchronized.
     */
    val connessioni by lazy { Connessioni(this, ::connessioniSalvate) }

    val scadenze by lazy { Scadenze(this) }

    var postazione by mutableStateOf<String?>(null)

    val tabelleArchivio by lazy { TabelleArchivio(this) }

    val schedaSopra = SchedaSopraStato(1)

    val squadraSopra = Latch(1)

    val ricerche = HashMap<String, String>()

    var pinXxxPorta by mutableStateOf<String?>(null)

    var sapute by mutableStateOf(Sapute())

    val saputeLock = Any()

    val scarica by lazy { Scarica(this) }

    val pulizia by lazy { Pulizia(this) }

    val indici = HashMap<String, Int>()

    var catalogoInScarico by mutableStateOf(false)

    var datiAccount by mutableStateOf(0)

    val rinnovo by lazy { Rinnovo(this) }

    /**
     * Listeners are iterated over a snapshot, so they can be added or removed while others are
     * being notified.
     */
    val ascoltatoriDns = CopyOnWriteArrayList<() -> Unit>()

    var ricercaTradizionale = ""

    /**
     * Chiede al backoffice il manifest MPD di [percorso], firmando la richiesta con l'identità
     * del dispositivo. Restituisce lo stato HTTP e il corpo, o null senza identità completa.
     */
    private suspend fun chiediMpd(percorso: String, parametri: Map<String, String>): Pair<Int, String?>? {
        // Both the id and the secret are required. If either is missing, no request is sent and
        // the result is null.
        val did = identita.did() ?: return null
        if (identita.segreto() == null) return null
        // "did" is always first in the query. If the parameters also contain "did", their value
        // replaces it but keeps the first position. Only values are URL-encoded, not keys.
        val query = (linkedMapOf("did" to did) + parametri).entries
            .joinToString("&") { (chiave, valore) -> chiave + "=" + URLEncoder.encode(valore, "UTF-8") }
        // For example, percorso "a/b" with parametri {x=1} requests appPath +
        // "_bo/mpd/a/b?did=<id>&x=1".
        val risposta = domini.fetch(
            domini.appPath() + "_bo/mpd/" + percorso + "?" + query,
            "GET",
            segretoHeader(),
            statiAccettati = setOf(400, 403, 404, 429),
        )
        // The status and body are passed on as they are, so the caller tells the accepted error
        // statuses apart.
        return Pair(risposta.status, risposta.body)
    }

    /** Codice HTTP di [indirizzo], o null se la richiesta non riesce. */
    private fun codiceDi(indirizzo: String): Int? = try {
        val connessione = URL(indirizzo).openConnection() as HttpURLConnection
        // Each timeout is 120000 ms (2 minutes), so one call can block for up to about 4 minutes.
        // Network access on the main thread throws, so this must run elsewhere.
        connessione.connectTimeout = 120000
        connessione.readTimeout = 120000
        // HttpURLConnection follows redirects only within the same protocol, so an http→https
        // redirect returns the 3xx code itself.
        connessione.instanceFollowRedirects = true
        connessione.setRequestProperty("User-Agent", UA_BROWSER)
        try {
            // Only the status line is read, and the body is never consumed.
            connessione.responseCode
        } finally {
            // The connection is disconnected even when reading the code throws.
            connessione.disconnect()
        }
    } catch (e: Exception) {
        // Any failure, including a malformed URL, gives null instead of a code.
        null
    }

    /** Connessioni dei dati correnti, solo se [playlist] è quella selezionata. */
    private fun connessioniSalvate(playlist: Playlist): Int? {
        // Playlists are matched by name only. With no selection, the result is null.
        if (archivio.selezionata()?.playlistName == playlist.playlistName) {
            return Xui.connessioni(archivio.datiCorrenti())
        }
        return null
    }

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var app: Applicazione

        val PAGINE_CONTENUTI = setOf(
            Pagina.DASHBOARD, Pagina.LIVE, Pagina.FILM, Pagina.SERIE, Pagina.SCHEDA_FILM, Pagina.SCHEDA_SERIE,
            Pagina.ACCOUNT, Pagina.IMPOSTAZIONI, Pagina.ARCHIVIO, Pagina.CATEGORIE, Pagina.VISUALIZZA_TUTTO,
            Pagina.XXX, Pagina.SCARICATI, Pagina.SQUADRA, Pagina.CAMPIONATI, Pagina.CERCA,
        )

        val UA = "ExamplePlayer-Android"

        /** Chiavi di firma per identificativo, da voci "id:chiave"; restano solo quelle da 32 byte. */
        @Volatile
        var chiaviFirma: LinkedHashMap<String, ByteArray> = run {
            val mappa = LinkedHashMap<String, ByteArray>()
            for (voce in "k1:CHIAVE_FIRMA_K1,k2:CHIAVE_FIRMA_K2".split(",")) {
                val i = voce.indexOf(':')
                // Entries with no colon, or with the colon first (an empty id), are skipped.
                if (i > 0) {
                    val chiave = Vod.decodifica(voce.substring(i + 1).trim())
                    // Keys that fail to decode or are not exactly 32 bytes are dropped without any
                    // error.
                    if (chiave == null || chiave.size != 32) continue
                    // Ids are trimmed, so a repeated id keeps its first position with the later
                    // key, as LinkedHashMap does.
                    mappa[voce.substring(0, i).trim()] = chiave
                }
            }
            mappa
        }
    }
}
