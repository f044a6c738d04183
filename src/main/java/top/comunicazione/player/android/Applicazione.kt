/*
 * The Application: it builds the app's parts, starts its loops and holds the shared state.
 * It also holds EsitoProfilo, a value type for a profile result with a status, an
 * optional code and an optional number. Its equals, hashCode and toString follow data-class rules
 * over those three fields, so results with equal fields compare equal and hash alike.
 */
package top.comunicazione.player.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.work.Configuration
import coil.Coil
import java.io.File
import java.io.StringReader
import java.lang.ref.SoftReference
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.text.Normalizer
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.Archivio
import top.comunicazione.player.core.AvvioProfilo
import top.comunicazione.player.core.CacheDispositivo
import top.comunicazione.player.core.CacheRighe
import top.comunicazione.player.core.DirettaStato
import top.comunicazione.player.core.GraficaCategorieStato
import top.comunicazione.player.core.GuidaStato
import top.comunicazione.player.core.KeyValueStore
import top.comunicazione.player.core.Orologio
import top.comunicazione.player.core.CatenaDomini
import top.comunicazione.player.core.Esclusioni
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.ReteCollega
import top.comunicazione.player.core.MemoriaModalita
import top.comunicazione.player.core.RegistroCrash
import top.comunicazione.player.core.ScadenzaStato
import top.comunicazione.player.core.Rinnovo
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.SquadraSopraStato
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.ArchivioTabelle
import top.comunicazione.player.core.Attivazione
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CatenaAvvio
import top.comunicazione.player.core.ChiusureServer
import top.comunicazione.player.core.Collega
import top.comunicazione.player.core.Config
import top.comunicazione.player.core.Connessioni.Lettura
import top.comunicazione.player.core.ConnessioniStato
import top.comunicazione.player.core.DashClearKey
import top.comunicazione.player.core.Domini
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.GeneriStato
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Identita
import top.comunicazione.player.core.Ingresso
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Modalita
import top.comunicazione.player.core.Navigazione
import top.comunicazione.player.core.NomeCanale
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.PermessoInstallazione
import top.comunicazione.player.core.PiuCercatiStato
import top.comunicazione.player.core.PlayerEsterno
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.PrivacyStato
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.ProfiliIniziali
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Proxy
import top.comunicazione.player.core.PuliziaOrfani
import top.comunicazione.player.core.DeviceLinkPoller
import top.comunicazione.player.core.RichiestaArchivio
import top.comunicazione.player.core.RigheServerStato
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.Risposta
import top.comunicazione.player.core.RitornoLista
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Scadenza
import top.comunicazione.player.core.ScaricaApp
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.SecondoPiano
import top.comunicazione.player.core.SegnaliModalita
import top.comunicazione.player.core.ServerInfo
import top.comunicazione.player.core.SessioneXxx
import top.comunicazione.player.core.Sincronia
import top.comunicazione.player.core.SquadreStato
import top.comunicazione.player.core.StileModerno
import top.comunicazione.player.core.StileProfilo
import top.comunicazione.player.core.Telemetria
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UscitaAudio
import top.comunicazione.player.core.Versione
import top.comunicazione.player.core.Vita
import top.comunicazione.player.core.Voce
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.XxxCatalogo
import top.comunicazione.player.core.Xui.apiUrlFor
import top.comunicazione.player.core.Xui.encodeURIComponent
import top.comunicazione.player.core.Vod.Companion.episodiDa
import top.comunicazione.player.core.Vod.Companion.mb
import top.comunicazione.player.core.richiedi
import top.comunicazione.player.core.serializza
import top.comunicazione.player.core.Xui.urlAzione

open class Applicazione : Application(), Configuration.Provider {
    class EsitoProfilo(val stato: Int = 0, val codice: String? = null, val n: Int? = null) {
        override fun toString(): String {
            return "EsitoProfilo(stato=" + this.stato + ", codice=" + this.codice + ", n=" + this.n + ")"
        }

        override fun hashCode(): Int {
            val hashCode: Int
            // Standard 31-multiplier hash with null counted as 0: for stato 1, codice null and n 2
            // the result is (1*31 + 0)*31 + 2 = 963.
            val i: Int = this.stato * 31
            val str: String? = this.codice
            var i2: Int
            if (str != null) {
                i2 = str.hashCode()
            } else {
                i2 = 0
            }
            val i3: Int = (i + i2) * 31
            val num: Int? = this.n
            if (num != null) {
                hashCode = num.hashCode()
            } else {
                hashCode = 0
            }
            return i3 + hashCode
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return java.lang.Boolean.TRUE
            }
            if (other !is EsitoProfilo) {
                return java.lang.Boolean.FALSE
            }
            if (this.stato != other.stato) {
                return java.lang.Boolean.FALSE
            }
            // Kotlin != calls equals and treats two nulls as equal, so null codes on both sides
            // pass this check.
            if (this.codice != other.codice) {
                return java.lang.Boolean.FALSE
            }
            return if (this.n == other.n) true else java.lang.Boolean.FALSE
        }
    }

    /** Dettagli di un titolo, con le stagioni se è una serie. */
    data class InfoTitolo(
        val trama: String?,
        val cast: String?,
        val genere: String?,
        val anno: String?,
        val durata: String?,
        val voto: String?,
        val trailer: String?,
        val stagioni: Map<String, List<Episodio>>,
        val backdrop: String?,
    )

    /** Esito della prima lettura dei profili. */
    enum class LetturaPrimo {
        VUOTA,
        CON_PROFILI,
        NON_LETTA,
    }

    class ModificaProfilo(
        val lista: String,
        val bozza: GestioneProfili.Bozza?,
        val primo: Boolean,
        val daLeggere: Boolean,
    ) {
        /**
         * Leaves primo and daLeggere false, so callers passing only list and draft never mark it
         * as first or still to read.
         */
        constructor(lista: String, bozza: GestioneProfili.Bozza?) : this(lista, bozza, false, false)
    }

    class ReteUnica {
        /**
         * Volatile so a value of dentro written by one thread is seen by other threads.
         */
        @Volatile
        lateinit var dentro: HttpAndroid
    }

    /** Contenuti per adulti e sezioni già noti per una lista. */
    data class Sapute(
        val lista: String?,
        val adulte: Map<String, Set<String>>,
        val sezioni: Set<String>,
    ) {
        /**
         * Starts with no known adult contents and no sections.
         */
        constructor(lista: String?) : this(lista, emptyMap(), emptySet())
    }

    /** Lista e numero del profilo di cui si scelgono le categorie. */
    class CategorieAperte(val lista: String, val n: Int)

    /** Esito dello svuotamento. */
    enum class Svuotata {
        OK,
        DATI_NON_CANCELLATI,
        FALLITA,
    }

    lateinit var accesso: Accesso
    internal lateinit var aggiornatore: Aggiornatore
    var apriGenereTmdb: ((String, String, String?) -> Unit)? = null
    var apriSquadra: ((Squadre.Squadra) -> Unit)? = null
    lateinit var archivio: Archivio
    lateinit var attivazione: Attivazione
    @Volatile var canaleDaAprire: Canale? = null
    @Volatile var canaleInVisione: String? = null
    lateinit var catalogo: Catalogo
    var categorieAperte by mutableStateOf<CategorieAperte?>(null)
    var cercaVoceAllIngresso by mutableStateOf(false)
    var collega: Collega? = null
    @Volatile var collegaInAttesa: String? = null
    lateinit var config: Config
    lateinit var crash: RegistroCrash
    @Volatile var discoveryDetta = false
    lateinit var domini: Domini
    var flussoLiveAperto: String? = null
    internal lateinit var generi: GeneriStato
    lateinit var identita: Identita
    @Volatile var inPrimoPiano = false
    @Volatile var inizialiInCorso = false
    lateinit var memoria: KeyValueStore
    @Volatile var menuDisegnoIstanza = 0
    lateinit var modalita: MemoriaModalita
    var modificaProfilo: ModificaProfilo? = null
    lateinit var navigazione: Navigazione
    lateinit var permesso: PermessoInstallazione
    lateinit var piuCercati: PiuCercatiStato
    internal var playerAperto: PlayerAperto? = null
    lateinit var privacy: PrivacyStato
    @Volatile var proporzioniSessione = 0
    var provaInSilenzio: Deferred<*>? = null
    var provePrivacyInCorso = 0
    @Volatile var qrCorrente: DeviceLinkPoller? = null
    @Volatile var registrataDalServer = false
    @Volatile var registrazioneRiprovata = false
    lateinit var reteUnica: ReteUnica
    lateinit var righeServer: RigheServerStato
    @Volatile var ritornoLista: RitornoLista.Ritorno? = null
    @Volatile var servizioMostrato = false
    lateinit var sonda: Sonda
    lateinit var stileModerno: StileModerno
    lateinit var telemetria: Telemetria
    var trailerId: String? = null
    var ultimaRichiestaDati = 0L
    lateinit var vetrine: Vetrine
    var vitaPrecedente: Vita.Stato? = null
    lateinit var xxxCatalogo: XxxCatalogo

    /**
     * SupervisorJob keeps one failing child from cancelling the others. Dispatchers.Main runs
     * bodies on the main thread unless a child switches dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val orologio = Orologio()

    /**
     * This is a new value each time the process starts, so it lasts for one session only.
     */
    var semeSessione = Random().nextLong()

    val squadre: SquadreStato by lazy { ApplicazioneFornitori(this, 21)() as SquadreStato }

    val diretta by lazy { ApplicazioneLambda6(this, 2)() as DirettaStato }

    val home = HomeStato(HomeStato.Scheda.HOME)

    val schedeModerno by lazy { ApplicazioneLambda6(this, 7)() as SchedeModerno }

    val graficaCategorie by lazy { ApplicazioneLambda6(this, 8)() as GraficaCategorieStato }

    internal val cacheDispositivo by lazy { ApplicazioneLambda6(this, 9)() as CacheDispositivo }

    internal val cacheRighe by lazy { ApplicazioneLambda6(this, 10)() as CacheRighe }

    internal val correlatiModerno by lazy { ApplicazioneLambda6(this, 11)() as CorrelatiModerno }

    val homeFilm = HomeStato(HomeStato.Scheda.FILM)

    val homeSerie = HomeStato(HomeStato.Scheda.SERIE)

    var liveSchermoIntero by mutableStateOf(false)

    val guida by lazy { ApplicazioneLambda6(this, 12)() as GuidaStato }

    @Volatile var homeDiagnosi = ""

    val ricercaVocaleDisponibile: () -> Boolean = { SpeechRecognizer.isRecognitionAvailable(this) }

    @Volatile var menuDisegno = -1

    val sceltaAudio = ConcurrentHashMap<String, String>()

    val separatoreGuida: () -> String = { " · " }

    var esci: () -> Unit = {}

    @Volatile var statoVita = Vita.Stato(0L, 0)

    /**
     * Having one thread means writes run one at a time, in the order they were submitted.
     */
    val scrittoreVita: ExecutorService = Executors.newSingleThreadExecutor()

    var touch by mutableStateOf(false)

    val registrazioneFatta = CompletableDeferred<Unit>()

    /**
     * With CONFLATED, send never suspends, and several wake-ups sent before the receiver runs
     * merge into one.
     */
    val svegliaRegistrazione = Channel<Unit>(Channel.CONFLATED)

    val turnoRegistrazione = Mutex()

    val svegliaLoggata = Channel<Unit>(Channel.CONFLATED)

    val secondoPiano by lazy { ApplicazioneFornitori(this, 23)() as SecondoPiano }

    // Richiede i manifest MPD al backoffice, solo a registrazione avvenuta.
    val mpdDalBackoffice = DashClearKey.DalBackoffice(
        orologio,
        { percorso: String, parametri: Map<String, String> -> chiediMpd(percorso, parametri) },
        { registrataDalServer },
    )

    val portabilita by lazy { ApplicazioneFornitori(this, 24)() as Sincronia }

    val svegliaGiro = Channel<Unit>(Channel.CONFLATED)

    val profiliInizialiTesto: () -> String? = { ApplicazioneFornitori(this, 26)() as String? }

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
    val connessioni by lazy { ApplicazioneFornitori(this, 28)() as ConnessioniStato }

    val scadenze by lazy { ApplicazioneLambda6(this, 1)() as ScadenzaStato }

    internal var postazione by mutableStateOf<ChiusureServer.Domanda?>(null)

    val tabelleArchivio by lazy { ApplicazioneLambda6(this, 3)() as ArchivioTabelle }

    val schedaSopra = SchedaSopraStato(1)

    val squadraSopra = SquadraSopraStato()

    val ricerche = HashMap<String, String>()

    var sapute by mutableStateOf(Sapute(null))

    val saputeLock = Any()

    val scarica by lazy { ApplicazioneLambda6(this, 4)() as ScaricaApp }

    val pulizia by lazy { ApplicazioneLambda6(this, 5)() as PuliziaOrfani }

    val rinnovo by lazy { ApplicazioneLambda6(this, 6)() as Rinnovo }


    /**
     * Chiede al backoffice il manifest MPD di [percorso], firmando la richiesta con l'identità
     * del dispositivo. Restituisce lo stato HTTP e il corpo, o null senza identità completa.
     */
    internal suspend fun chiediMpd(percorso: String, parametri: Map<String, String>): Pair<Int, String?>? {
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
            oltre200 = setOf(400, 403, 404, 429),
        )
        // The status and body are passed on as they are, so the caller tells the accepted error
        // statuses apart.
        return Pair(risposta.status, risposta.body)
    }

    /** La catena dei domini del brand: i portali fissi, senza sorgenti di discovery né drive. */
    private fun catenaDelBrand() = CatenaDomini(Domini.HARDCODED, emptyList(), null)

    /** Codice HTTP di [indirizzo], o null se la richiesta non riesce. */
    internal fun codiceDi(indirizzo: String): Int? = try {
        val connessione = URL(indirizzo).openConnection() as HttpURLConnection
        // Each timeout is 120000 ms (2 minutes), so one call can block for up to about 4 minutes.
        // Network access on the main thread throws, so this must run elsewhere.
        connessione.connectTimeout = 120000
        connessione.readTimeout = 120000
        // HttpURLConnection follows redirects only within the same protocol, so an http→https
        // redirect returns the 3xx code itself.
        connessione.instanceFollowRedirects = true
        connessione.setRequestProperty("User-Agent", Riproduttore.UA_BROWSER)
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
    internal fun connessioniSalvate(playlist: Playlist): Int? {
        // Playlists are matched by name only. With no selection, the result is null.
        if (archivio.selezionata()?.playlistName == playlist.playlistName) {
            return Xui.connessioni(archivio.datiCorrenti())
        }
        return null
    }

    // At startup, realigns the disabled DNS state; reports a change with the current server info.
    internal suspend fun dnsDisattivoAllAvvio(): Boolean {
        // Read before realigning, so the reported info is the state from before any change.
        val info = archivio.serverInfo()
        val cambiato = try {
            accesso.riallineaDnsDisattivo()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        if (cambiato) {
            dnsCambiato("avvio_dns_non_attivo", info)
        }
        return cambiato
    }

    /** Dopo un cambio d'identità registra di nuovo col server le liste salvate. */
    private suspend fun riregistraListe() {
        for (riga in archivio.lista()) try {
            telemetria.registerPlaylist(Vod.getNomeVisibile(riga), Xui.normDns(Xui.dnsFor(riga, config.allDns())), riga.playlistUsername, connessioniSalvate(riga))
        } catch (e: Exception) {
        }
    }

    internal fun dopoRegistrazione(esito: Identita.Esito) {
        if (esito.cambiato) {
            scope.launch { riregistraListe() }
        }
        scope.launch { controllaStato() }
        mpdElencoSeVecchio()
        val telemetria = telemetria
        val bloccato = esito.bloccato
        // Captured before the overwrite below; otherwise the comparison could never see a
        // difference.
        val prima = telemetria.bloccato
        telemetria.bloccato = bloccato
        // Notify only when the blocked state actually changes.
        if (prima != bloccato) {
            telemetria.suBlocco(bloccato)
        }
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .build()

    /**
     * Crea, un giro alla volta, i profili iniziali che mancano alla lista selezionata.
     *
     * A ogni giro legge i profili della lista, li controlla e crea il primo che manca.
     * Restituisce true quando la lista ha già tutti i suoi profili.
     */
    internal suspend fun eseguiProfiliIniziali(): Boolean {
        try {
            val piano = profiliIniziali()
            // With no selected list or an empty plan, it returns false without showing the notice
            // or changing inAttesaDiLettura.
            val lista = archivio.selezionata()?.playlistName ?: return false
            if (piano.isEmpty()) return false
            inAttesaDiLettura = null
            suAvviso("Un momento: preparo i profili della lista…")
            // The loop is capped at one round per planned profile plus two. For example, 3 planned
            // profiles allow at most 5 rounds before stopping with the connection message.
            val passi = piano.size + 2
            var passo = 0
            while (true) {
                if (passo >= passi) {
                    fermo(lista,
                        "Non riesco a leggere i profili della lista: controlla la connessione e riprova",
                        "profili non pronti dopo ${piano.size + 2} giri")
                    return false
                }
                // Un errore di lettura o il tempo scaduto valgono come profili non letti.
                val fatto = if (!reteDisponibile()) false else try {
                    withTimeoutOrNull(30_000L, EseguiProfiliInizialiLetta(this, lista)) ?: false
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the caller's cancel stops the loop instead of
                    // counting as a failed read.
                    throw e
                } catch (e: Exception) {
                    false
                }
                datiLista = datiListaStato + 1
                // The list is read again after the fetch. If it is no longer there, the method
                // stops with false and shows no message.
                val playlist = voce(lista) ?: return false
                if (!fatto || !Profili.letta(playlist.extra)) {
                    fermo(lista,
                        "Non riesco a leggere i profili della lista: controlla la connessione e riprova",
                        "profili non letti")
                    return false
                }
                if (!ProfiliIniziali.daFare(piano, playlist.extra)) {
                    // Nulla da creare: se era rimasto il segno della creazione, si toglie.
                    if (ProfiliIniziali.inCorso(playlist.extra))
                        togliSegnoIniziali(lista, "profilo estraneo")
                    azione("profili", "iniziali: la lista ha gia' i suoi profili")
                    if (sulCodice()) navigazione.entraDaCapo()
                    return true
                }
                val da = ProfiliIniziali.mancanti(piano, Profili.elenco(playlist.extra))
                if (da.isEmpty()) {
                    // Tutti i profili del piano ci sono: si chiude la creazione iniziale.
                    val letto = sulCodice()
                    archivio.aggiorna(lista, AvvisiExternalSyntheticLambda0(5) as (Playlist) -> Playlist)
                    azione("profili", "iniziali: pronti, chi sta guardando")
                    datiLista = datiListaStato + 1
                    // Synchronisation runs in the application scope and is not awaited, so true is
                    // returned before it ends.
                    scope.launch(block = EseguiProfiliInizialiGiro(this))
                    if (sulCodice()) navigazione.entraDaCapo()
                    return true
                }
                // Prima della prima creazione si segna la lista come in corso.
                if (!ProfiliIniziali.inCorso(playlist.extra))
                    archivio.aggiorna(lista, AvvisiExternalSyntheticLambda0(1) as (Playlist) -> Playlist)
                // Only one profile is created per round. The next round reads the list again to
                // see the result.
                val profilo = da.first()
                // Categories are fetched only for a child profile. Other profiles are created with
                // null categories.
                val categorie = if (profilo.bambino)
                    GestioneProfili.perLaCreazione(categoriePerIlBambino())
                else null
                val corpo = ProfiliIniziali.corpo(profilo, categorie)
                // With no network, or when the call throws, the result is 0 with no body. It then
                // goes through the refusal and failure checks below.
                val (esito, letto) = if (!reteDisponibile()) (0 to null) else try {
                    portabilita.profilo(corpo, voce(lista))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    0 to null
                }
                val esitoErrore = (letto?.get("error") as? String)
                val nome = profilo.nome
                azione("profili", "iniziali: crea $nome -> $esito${
                    esitoErrore?.let { " $it" } ?: ""
                }")
                datiLista = datiListaStato + 1
                // A permanent refusal removes the in-progress mark, so a later run does not
                // continue this creation.
                if (ProfiliIniziali.rifiutoPermanente(esitoErrore, esito)) {
                    val motivo = "rifiuto permanente $esito ${esitoErrore ?: ""}"
                    togliSegnoIniziali(lista, motivo.trim())
                    val messaggio = GestioneProfili.testo(esitoErrore, esito)
                    suAvviso(messaggio)
                    val ora = voce(lista)?.extra ?: emptyMap()
                    if (!Profili.senzaProfili(ora) && sulCodice()) {
                        // Clearing the stack first leaves the profiles page as the only page.
                        navigazione.run {
                            pila.clear()
                            vai(Pagina.PROFILI, false)
                        }
                    }
                    return false
                }
                // Un nome già presente vale come profilo creato.
                if (esito != 200 && esitoErrore != "nome_doppio") {
                    fermo(lista, GestioneProfili.testo(esitoErrore, esito),
                        "crea ${profilo.nome} non riuscita")
                    return false
                }
                // The round count advances only after a success or a duplicate name. Every other
                // failure has already returned.
                passo++
            }
        } finally {
            // The flag is cleared on every exit, including early returns, exceptions and
            // cancellation.
            inizialiInCorso = false
        }
    }
    internal suspend fun inviaStatoPrivacy(stato: LinkedHashMap<String, Any?>) {
        // Best effort: any failure to send the state is ignored.
        try {
            domini.fetch(
                domini.appPath() + "_bo/proxy-state",
                "POST",
                mapOf("Content-Type" to "application/json") + segretoHeader(),
                Xui.serializza(stato),
            )
        } catch (_: Exception) {
        }
    }

    // Restituisce le informazioni lette e la via usata ("nodo" se passa dal proxy, altrimenti "diretta").
    internal suspend fun leggiUserInfo(attesa: Long): Pair<Risposta?, String> {
        val url = Xui.apiUrlFor(archivio.selezionata(), config.allDns())
        // With no API address no request is made.
        if (url.isEmpty()) return Pair(null, "diretta")
        val indirizzo = privacy.wrap(url)
        // The route is "nodo" only when wrap changed the address.
        val via = if (indirizzo != url) "nodo" else "diretta"
        val info = leggiUserInfoRichiesta(indirizzo, attesa)
        return Pair(info, via)
    }

    private fun fermo(lettura: String?, messaggio: String, motivo: String) {
        azione("profili", "iniziali: $motivo")
        suAvviso(messaggio)
        inAttesaDiLettura = lettura
    }

    private fun sulCodice(): Boolean = navigazione.corrente == Pagina.CODICE

    internal fun voce(nome: String): Playlist? = archivio.lista().firstOrNull { it.playlistName == nome }

    // La versione aggiornata della lista in archivio, se c'è.
    internal fun voce(playlist: Playlist): Playlist =
        archivio.lista().firstOrNull { it.playlistName == playlist.playlistName } ?: playlist

    fun apriPlayer(vod: RichiestaVod) {
        // Col player esterno scelto nelle impostazioni il video va all'app esterna.
        conPinXxxTitolo(vod.titolo) { PlayerKtExternalSyntheticLambda3(this, 3, vod)() }
    }

    fun apriTrailerConApp(id: String): Boolean {
        val uri = Rw.uriApp(id) ?: return false
        return try {
            // NEW_TASK is needed because this starts an activity from the Application context.
            val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The match is checked first, so a missing handler returns false rather than failing
            // in startActivity.
            if (packageManager.resolveActivity(intent, 0) != null) {
                startActivity(intent)
                true
            } else {
                false
            }
        } catch (_: Exception) {
            false
        }
    }

    fun apriTrailer(activity: android.app.Activity, key: String?) {
        val valore = (key ?: "").trim()
        val code = when {
            valore.isEmpty() -> null
            else -> {
                val direct = Regex("(?:v=|youtu\\.be/|embed/)([A-Za-z0-9_-]{6,})").find(valore)
                if (direct != null) {
                    direct.groupValues[1]
                } else if (Regex("^[A-Za-z0-9_-]{6,}$").matches(valore)) {
                    valore
                } else {
                    null
                }
            }
        }
        // With no usable id the app shows a notice and does not navigate.
        if (code == null) {
            suAvviso("Trailer non disponibile")
            return
        }
        trailerId = code
        navigazione.vai(Pagina.TRAILER, false)
    }

    internal fun apriRegistrazione(archivio: RichiestaArchivio) {
        // With the external player setting on, recordings never open in the internal player.
        if (this.archivio.playerEsterno()) {
            apriEsterno(archivio.url)
            return
        }
        playerAperto = PlayerAperto(null, archivio, 1)
        navigazione.vai(Pagina.PLAYER, false)
    }

    fun apriScheda(t: Titolo) {
        // The detail page opens only after the PIN check.
        conPinXxxTitolo(t) {
            schedaAperta = RichiestaVod(t)
            navigazione.vai(if (t.serie) Pagina.SCHEDA_SERIE else Pagina.SCHEDA_FILM, false)
        }
    }

    fun apriCanaleDiretto(canale: Canale) {
        azione("home", "canale diretto ${canale.streamId}")
        canaleDaAprire = canale
        navigazione.vai(Pagina.LIVE, false)
    }

    // Senza liste il codice resta in attesa finché non si accede.
    fun apriCollega(codice: String?, da: String) {
        azione("collega", "apri da $da")
        if (archivio.lista().isEmpty()) {
            collegaInAttesa = codice
            suAvviso("Accedi con la tua lista: poi la TV si collega da sola")
            navigazione.vai(Pagina.CODICE, false)
            return
        }
        // Cleared so a code saved while logged out is not applied again.
        collegaInAttesa = null
        // The link network reads the secret header when Collega calls it, not once here.
        val nuovo = Collega(ReteCollega(this, identita.did()))
        collega = nuovo
        if (codice != null) nuovo.imposta(codice)
        navigazione.vai(Pagina.COLLEGA, false)
    }

    /** Toglie una lista salvata (e i suoi scaricati), poi torna ai profili o al codice. */
    suspend fun eliminaLista(playlist: Playlist) = PaginaImpostazioniRimuoviLista(this, playlist)

    fun apriEditorProfilo(playlist: Playlist, profilo: Profilo?) {
        val nome = playlist.playlistName
        modificaProfilo = if (profilo != null) {
            val bozza = GestioneProfili.Bozza(profilo.n, profilo.nome, profilo.avatar, profilo.tipo, profilo.pin, profilo.pinAmbito)
            ModificaProfilo(nome, bozza)
        } else {
            val extra = playlist.extra
            // The last argument is true when the list has no "profili" key at all.
            ModificaProfilo(nome, bozzaNuova(playlist), Profili.senzaProfili(extra), !extra.containsKey("profili"))
        }
        navigazione.vai(Pagina.PROFILO, false)
    }

    fun adultePerSezione(sezione: String): Set<String> {
        val profilo = archivio.selezionata()
        return saputeDellaLista(profilo?.playlistName).adulte[sezione] ?: emptySet()
    }

    fun apriEsterno(url: String) {
        val scelta = sceltaPlayerEsterno()
        if (!scelta.esterno || scelta.pacchetto == null) {
            // The saved player package is gone, so the setting goes back to the internal player.
            if (scelta.pacchettoSparito) archivio.impostazione("player", "interno")
            suAvviso("Nessun player esterno installato")
            return
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.parse(url), "video/*")
                .setPackage(scelta.pacchetto)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                return
            }
            suAvviso("Nessun player esterno installato")
        } catch (_: Exception) {
            suAvviso("Nessun player esterno installato")
        }
    }

    suspend fun assegnaPrivacy(motivo: String) {
        val did = identita.did() ?: return
        // 403 and 404 come back as responses, not exceptions. Cancellation is rethrown so the
        // coroutine still stops, and any other failure marks "no node" only when no node is known.
        val risposta = try {
            val u = domini.appPath() + "_bo/assign-proxy?did=${Xui.encodeURIComponent(did)}&u=${Xui.encodeURIComponent(archivio.selezionata()?.playlistUsername ?: "")}"
            domini.fetch(u, method = "GET", headers = segretoHeader(), oltre200 = setOf(403, 404))
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            privacy.senzaNodo = privacy.nodo == null
            return
        }
        try {
            if (risposta.status == 200 || risposta.status == 404) {
                // Read before applying the reply, so the notice below shows only when this reply
                // first leaves the app with no node.
                val primaDiQuesto = privacy.senzaNodo
                val dati = Json.Lettore(StringReader(risposta.body)).valore()
                @Suppress("UNCHECKED_CAST")
                privacy.applica(dati as? Map<String, Any>)
                if (privacy.nodo == null && !primaDiQuesto) avvisoPrivacy("Privacy: nessun nodo disponibile, per ora si va diretti")
            } else if (risposta.status == 403) {
                privacy.senzaNodo = privacy.nodo == null
                return
            }
            segnalaPrivacy(if (privacy.nodo == null) "nessun_nodo" else motivo, null)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            privacy.senzaNodo = privacy.nodo == null
        }
    }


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
    if (Riproduttore.vivi.any { it.stato.privacyMuta }) {
      azione("privacy", "avviso non mostrato: canale in mpd")
      return
    }
    suAvviso(messaggio)
  }

  /** Scheda VOD aperta: uno stato, perché la scheda già a video passi al titolo nuovo (correlato o versione). */
  var schedaAperta: RichiestaVod? by mutableStateOf(null)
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
  @Volatile var ultimaAzione: String = ""
    private set
  fun azione(pagina: String, cosa: String) {
    ultimaAzione = "$pagina: $cosa"
    segnaVita(PaginaVodLambda32(this, 3) as (Vita.Stato) -> Vita.Stato)
  }
  var archivioStato: ArchivioStato? = null
  /** Fa girare [blocco] in sottofondo sullo scope dell'app, senza attenderlo. */
  fun inFondo(blocco: suspend () -> Unit) {
    scope.launch { blocco() }
  }

  /** Categorie degli eventi live, nei cui canali il nome visibile perde il prefisso. */
  @Volatile var categorieEventiLive: Set<String> = emptySet()
  var ricercaTradizionale = ""
  var homeRicerca = ""
  /** Azione in attesa del PIN 18+; null se nessuna. */
  var pinXxxPorta by mutableStateOf<(() -> Unit)?>(null)
  val categorieVuoteSegnalate: MutableSet<String> = Collections.synchronizedSet(HashSet())
  /** Stato della sessione 18+ della playlist. */
  internal val sessioneXxx by lazy { ApplicazioneFornitori(this, 25)() as SessioneXxx }
  /** Cataloghi interi per sezione, con la chiave con cui sono stati letti. */
  val indici = HashMap<String, Pair<String, SoftReference<List<Titolo>>>>()
  /** Indica all'UI un catalogo intero in scarico. */
  var catalogoInScarico by mutableStateOf(false)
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
      portabilita.azzeraParte(extra, listOf(chiave))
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


    /** Lista appena inserita i cui profili non sono ancora stati letti. */
    @Volatile
    var inAttesaDiLettura: String? = null

    /** La scelta del profilo è già stata proposta una volta. */
    var sceltaProposta: Boolean = false

    /** Errori del player già segnalati, per non ripeterli. */
    val erroriPlayerSegnalati: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    var datiAccount by mutableStateOf(0)

    /** Ascoltatori del cambio di DNS: ricevono il server nuovo e quello attuale. */
    val ascoltatoriDns = CopyOnWriteArrayList<(ServerInfo, ServerInfo) -> Unit>()

    fun continuaTessera(serie: Boolean): List<Titolo> {
        val playlist = archivio.selezionata()
        if (saputeDellaLista(playlist?.playlistName).sezioni.contains(if (serie) "series" else "movies")) {
            return continuaVod(serie)
        }
        return emptyList()
    }

    fun continuaVod(serie: Boolean): List<Titolo> {
        val playlist = archivio.selezionata() ?: return emptyList()
        // distinct keeps the first occurrence, so the order of riprese is preserved; ids with no
        // matching title are dropped.
        val ids = riprese(serie).map { it.itemId }.distinct()
        @Suppress("UNCHECKED_CAST")
        val titoli = (playlist.extra[campoContinua(serie) + "Titoli"] as? List<*>)
            ?.mapNotNull { it as? Map<String, Any?> }
            ?.map { Vod.titoloDa(it, serie) }
            ?: emptyList()
        val adulte = adultePerSezione(if (serie) "series" else "movies")
        return ids
            .mapNotNull { id -> titoli.firstOrNull { it.id == id } }
            .filter { Parentale.tracciabile(it.categoryId, adulte) }
    }

    fun datiAccountCambiati() {
        datiAccount = datiAccount + 1
    }

    fun dnsCambiato(perche: String, info: ServerInfo?) {
        val attuale = archivio.serverInfo()
        azione("dns", "cambiato ($perche)")
        telemetria.track("dns_cambiato", linkedMapOf("perche" to perche))
        sonda.invia("dns", mapOf("passo" to "cambiato", "perche" to perche), false)
        datiAccountCambiati()
        // Listeners run only when both the new server and the current one are known; the current
        // one is read before anyone is notified.
        if (info != null && attuale != null) {
            for (ascoltatore in ascoltatoriDns) {
                // un ascoltatore guasto non ferma gli altri
                try {
                    ascoltatore(info, attuale)
                } catch (e: Exception) {
                }
            }
        }
    }

    suspend fun dopoInserimento() {
        inAttesaDiLettura = null
        val inserita = archivio.selezionata()
        if (inserita == null || !Profili.senzaProfili(inserita.extra)) {
            ricalcolaStile()
            navigazione.entraDaCapo()
            return
        }
        suAvviso("Un momento: leggo i profili della lista\u2026")
        try {
            // withTimeoutOrNull returns null after 30 seconds instead of throwing, so a slow login
            // still falls through to the re-read of the list below. After the login the profiles
            // are read (DopoInserimentoSuspend: the registration, then a forced sync round).
            withTimeoutOrNull(30000L) {
                accesso.accediSalvata(inserita)
                DopoInserimentoSuspend(this@Applicazione)(this)
            }
        } catch (e: CancellationException) {
            // Cancellation of the caller is rethrown so it propagates, while any other login
            // failure is ignored and the outcome is decided from the stored list alone.
            throw e
        } catch (e: Exception) {
        }
        // The selection is read again because the login may have changed the stored list.
        val playlist = archivio.selezionata()
        if (playlist != null && Profili.letta(playlist.extra) && Profili.senzaProfili(playlist.extra)) {
            azione("profili", "lista senza profili: creazione del primo")
            navigazione.entra(true)
            return
        }
        if (playlist != null && Profili.letta(playlist.extra)) {
            ricalcolaStile()
            navigazione.entraDaCapo()
            dopoProfiliLetti()
            return
        }
        azione("profili", "lista nuova, profili non letti: resta il codice")
        suAvviso("Non riesco a leggere i profili della lista: controlla la connessione e riprova")
        navigazione.vai(Pagina.CODICE, false)
        // The name is remembered so dopoProfiliLetti can finish the entry once profiles arrive
        // while the code page is still shown.
        inAttesaDiLettura = playlist?.playlistName
    }

    suspend fun dopoProfiliLetti() {
        val playlist = archivio.selezionata()
        // Nothing is decided while the initial profiles are in progress.
        if (playlist == null || inizialiInCorso) {
            return
        }
        // This completes an entry left pending by dopoInserimento, but only if the same list is
        // still waiting and the user is still on the code page.
        if (inAttesaDiLettura == playlist.playlistName &&
            Profili.letta(playlist.extra) &&
            navigazione.corrente == Pagina.CODICE
        ) {
            inAttesaDiLettura = null
            if (Profili.senzaProfili(playlist.extra)) {
                azione("profili", "lista letta dal giro: creazione del primo")
                navigazione.entra(true)
                return
            }
            azione("profili", "lista letta dal giro: ingresso")
            navigazione.entraDaCapo()
            return
        }
        if (ProfiliIniziali.inCorso(playlist.extra)) {
            if (ProfiliIniziali.riprende(profiliIniziali(), playlist.extra)) {
                return
            }
            if (!Profili.senzaProfili(playlist.extra)) {
                togliSegnoIniziali(playlist.playlistName, "profilo estraneo nella lettura")
            }
        }
        if (Profili.senzaProfili(playlist.extra)) {
            if (playlist.extra.containsKey("profili") && PAGINE_CONTENUTI.contains(navigazione.corrente)) {
                navigazione.entra(false)
            }
            return
        }
        if (navigazione.corrente == Pagina.PROFILO) {
            val modifica = modificaProfilo
            if (modifica != null && modifica.primo && modifica.daLeggere &&
                modifica.lista == playlist.playlistName
            ) {
                navigazione.entraDaCapo()
                return
            }
        }
        if (Profili.scelto(playlist.extra)) {
            return
        }
        if (Profili.elenco(playlist.extra).size > 1) {
            // The choice page is offered at most once, and only from the dashboard.
            if (!sceltaProposta && navigazione.corrente == Pagina.DASHBOARD) {
                sceltaProposta = true
                navigazione.vai(Pagina.PROFILI, false)
            }
            return
        }
        // un profilo solo: lo si sceglie senza chiedere
        archivio.aggiorna(playlist.playlistName, AvvisiExternalSyntheticLambda0(4) as (Playlist) -> Playlist)
    }

    fun ePreferitoVod(t: Titolo): Boolean {
        return preferitiVod(t.serie).any { it.id == t.id }
    }

    /** Restituisce il messaggio d'errore, o null se l'ingresso è riuscito. */
    suspend fun entraNelProfilo(playlist: Playlist, profilo: Int): String? {
        val precedente = archivio.selezionata()
        // The current session is reused only when the same list is selected and its data are
        // loaded; otherwise a fresh login is needed, and that requires a connection.
        if (!(precedente?.playlistName == playlist.playlistName && archivio.datiCorrenti() != null)) {
            if (!reteDisponibile()) {
                return "Nessuna connessione a internet"
            }
            // The stored copy of the list is preferred over the one passed in.
            val salvata = archivio.lista().firstOrNull { it.playlistName == playlist.playlistName } ?: playlist
            val esito = accesso.accediSalvata(salvata)
            if (esito is Accesso.Esito.Errore) {
                return esito.messaggio
            }
        }
        // This is read before the update, so the action is logged only when the profile actually
        // changes.
        val inUsoPrima = Profili.inUso(archivio.selezionata()?.extra ?: emptyMap())
        sessioneXxx.entraNelProfilo(
            precedente?.playlistName,
            precedente?.let { Profili.inUso(it.extra) },
            playlist.playlistName,
            profilo,
        )
        archivio.aggiorna(playlist.playlistName) { Profili.conInUso(it, profilo) }
        if (inUsoPrima != profilo) {
            azione("profili", "entra $profilo")
        }
        // Bumping the counter makes observers of datiListaStato refresh.
        datiLista = datiListaStato + 1
        return null
    }

    fun errorePlayer(
        esito: String,
        codice: String?,
        contenuto: ErrorePlayer.Contenuto?,
        evento: String,
        dati: (ErrorePlayer.Ambiente, String, String?) -> Map<String, Any?>,
    ) {
        val chiaveContenuto = contenuto?.let { "${it.tipo}:${it.id}" }
        // For example, esito "timeout", no codice and content tipo "vod" id "12" give
        // "timeout||vod:12"; empty fields keep their separators so positions stay distinct.
        val chiave = esito + "|" + (codice ?: "") + "|" + (chiaveContenuto ?: "")
        // ogni errore si segnala una volta sola
        if (!erroriPlayerSegnalati.add(chiave)) {
            return
        }
        val ambiente = ErrorePlayer.Ambiente(Build.VERSION.SDK_INT, modello, Build.VERSION.RELEASE ?: "")
        val modo = if (!privacy.abilitata) "off" else if (privacy.direttaPerLista) "diretta" else "on"
        // If the caller's builder throws, only esito and codice are sent.
        val valori = try {
            dati(ambiente, modo, privacy.instradato?.id)
        } catch (e: Exception) {
            mapOf("esito" to esito, "codice" to codice)
        }
        telemetria.track(evento, valori)
    }

    val http: ReteUnica
        get() = reteUnica

    val semeCarosello: Long
        get() = semeSessione

    /** Conta un fallimento di rete del nodo attivo. Al due-in-un-minuto si prende il nodo dopo. */
    fun fallimentoPrivacy() {
        val p = privacy
        var cambio: Proxy.Cambio? = null
        // Failures count only while privacy is on, the list isn't set to go direct, and a node is
        // active.
        if (p.abilitata && !p.direttaPerLista) {
            val assegnazione = p.assegnazione
            // Failure times are kept in seconds, so the window below is 60 seconds. For example,
            // failures at 100 and 150 switch node, but at 100 and 170 the first is dropped (70 >
            // 60) and only one remains.
            val adesso = System.currentTimeMillis() / 1000
            if (assegnazione != null && assegnazione.attivo != null) {
                // restano solo i fallimenti recenti
                assegnazione.fallimenti.removeAll { adesso - it > 60 }
                assegnazione.fallimenti.add(adesso)
                if (assegnazione.fallimenti.size >= 2) {
                    assegnazione.avanza()
                    val attivo = assegnazione.attivo
                    cambio = if (attivo != null) Proxy.Cambio("player", attivo) else Proxy.Cambio("nessun_nodo", null)
                }
            }
        }
        // Only the no-node outcome sets senzaNodo; a successful switch leaves it as it was.
        if (cambio != null && cambio.nodo == null) {
            p.senzaNodo = true
        }
        // Nothing is signalled until two recent failures cause a switch.
        if (cambio == null) return
        segnalaPrivacy(cambio.motivo, null)
    }

    /**
     * With no playlist selected, a missing key or a non-list value, this returns an empty list.
     * Entries that aren't maps are skipped.
     */
    fun extraCanali(chiave: String): List<Canale> =
        (archivio.selezionata()?.extra?.get(chiave) as? List<*>)?.mapNotNull { (it as? Map<String, Any?>)?.let(::canaleDa) } ?: emptyList()

    fun extraLista(chiave: String): List<Map<*, *>> =
        (archivio.selezionata()?.extra?.get(chiave) as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()

    /** Il canale di una voce della cronologia e quando è stato visto (ms), se si sa. */
    @Suppress("UNCHECKED_CAST")
    fun canaleDaCronologia(voce: Map<*, *>) = PaginaVodLambda32(this, 5)(voce) as Pair<Canale, Long?>

    /** Il profilo in uso della playlist scelta, le sue categorie bambino e le categorie scelte. */
    fun filtro(): Filtro {
        // With no playlist selected, the filter is built from an empty map.
        val extra = archivio.selezionata()?.extra.orEmpty()
        return Filtro(
            Profili.profiloInUso(extra),
            Profili.categorieBambino(extra),
            Categorie.scelte(extra),
        )
    }

    fun impostaCampoProfilo(lista: String, idProfilo: Int, campo: String, valore: Boolean?) {
        // Stamped in milliseconds before launching, so it is set even before the job runs.
        ultimaRichiestaDati = System.currentTimeMillis()
        scope.launch { impostaCampoProfilo(lista, idProfilo, valore, campo) }
    }

    fun impostaPrivacy(on: Boolean, riusa: Boolean, dopo: (() -> Unit)?) {
        val p = privacy
        p.memoria.set("privacy_on", if (on) "true" else "false")
        p.senzaNodo = false
        p.perSessione = false
        // Turning on drops any direct override, and turning off drops the node assignment.
        if (on) p.direttaPer = null else p.assegnazione = null
        p.scriviFallite(emptySet())
        p.livelloA(0)
        p.tenuta = 0
        // The trial countdown restarts from the full interval, together with the cleared failures,
        // level and tenuta.
        p.giriAllaProva = p.giriFraLeProve
        // Reread after the writes above so the state reflects the new values.
        rileggiPrivacy()
        azione(if (riusa) "codice" else "privacy", "privacy " + if (on) "ON" else "OFF")
        // Only a fresh enable runs asynchronously and hands dopo to the job. Other cases signal
        // now and call dopo at once, with a null reason when turning off.
        if (on && !riusa) scope.launch { impostaPrivacy(dopo) }
        else { segnalaPrivacy(if (on) "on" else null, null); dopo?.invoke() }
    }

    /**
     * Signals are read again on every call, not cached.
     */
    val segnaliModalita: () -> SegnaliModalita = { ApplicazioneFornitori(this, 22)() as SegnaliModalita }

    suspend fun infoTitolo(titolo: Titolo): InfoTitolo? {
        // Testo di un valore JSON: i numeri interi senza decimali, vuoto = null.
        fun testo(valore: Any?): String? {
            val grezzo = when (valore) {
                null -> null
                is String -> valore
                is Int, is Long -> valore.toString()
                is Number -> {
                    val d = valore.toDouble()
                    // Whole numbers below 1E15 convert to Long exactly, so 7.0 gives "7" and not
                    // "7.0", while 7.5 stays "7.5".
                    if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                }
                is Boolean -> valore.toString()
                else -> null
            }
            // Blank text counts as missing, so s() moves on to the next key.
            return grezzo?.trim()?.takeIf { it.isNotEmpty() }
        }

        // Primo campo non vuoto tra le chiavi indicate.
        fun s(map: Map<*, *>, vararg chiavi: String): String? =
            chiavi.firstNotNullOfOrNull { testo(map[it]) }

        val baseUrl = apiUrlFor(archivio.selezionata(), config.allDns())
        // With no usable base URL no request is made.
        if (baseUrl.isEmpty()) return null

        try {
            val part = if (titolo.serie) "get_series_info" else "get_vod_info"
            val idPar = if (titolo.serie) "series_id" else "vod_id"
            val url = urlAzione(baseUrl, part, null) + "&" + idPar + "=" + encodeURIComponent(titolo.id)
            val risposta: Risposta = Vod.richiedi(http, url, 8_000L)
            // A body that is not a JSON object gives null, as does a missing "info" object.
            val json = Json.Lettore(StringReader(risposta.body)).valore() as? Map<*, *> ?: return null

            // `info` = scheda del titolo, accanto a seasons/episodes per le serie.
            val info = json["info"] as? Map<*, *> ?: return null
            val plot = s(info, "plot", "description")
            val cast = s(info, "cast", "actors")
            val genre = s(info, "genre")
            // Keeps only the first four characters, e.g. "2019-05-01" gives "2019".
            val anno = s(info, "releasedate", "releaseDate", "release_date")?.take(4)
            val runtime = s(info, "duration")
            val rating = s(info, "rating")
            val trailer = s(info, "youtube_trailer")
            val episodi: Map<String, List<Episodio>> = if (titolo.serie) episodiDa(json as Map<String, Any?>) else emptyMap()
            // backdrop_path può essere un elenco di URL o un solo valore: si prende il primo utilizzabile.
            val bg = (info["backdrop_path"] as? List<*>)?.firstNotNullOfOrNull { testo(it) }
                ?: testo(info["backdrop_path"])

            return InfoTitolo(plot, cast, genre, anno, runtime, rating, trailer, episodi, bg)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine still stops; any other failure
            // (network, parse, wrong JSON shape) yields null.
            throw e
        } catch (e: Exception) {
            return null
        }
    }

    fun ingresso(sorgente: Ingresso) {
        // Nella finestra iniziale l'ingresso effettivo corregge la modalità automatica
        // solo se la smentisce (telecomando in touch, tocco in TV).
        if (!modalita.finestraAperta()) return
        val segnali = segnaliModalita()
        val auto = modalita.automaticaDi(segnali)
        val gradiente = modalita
        var corretta: Modalita? = null
        if (gradiente.finestraAperta()) {
            val autoAttuale = gradiente.automaticaDi(segnali)
            // A correction happens only when the input contradicts the automatic mode; matching
            // input leaves everything unchanged.
            if (sorgente == Ingresso.TELECOMANDO && autoAttuale == Modalita.TOUCH)
                corretta = Modalita.TV
            else if (sorgente == Ingresso.TOCCO && autoAttuale == Modalita.TV)
                corretta = Modalita.TOUCH
            // The corrected mode is saved as "tv" or "touch" under "modalita_corretta".
            if (corretta != null) gradiente.colori.set(
                "modalita_corretta",
                if (corretta == Modalita.TV) "tv" else "touch"
            )
        }
        if (corretta != null) {
            touch = (corretta == Modalita.TOUCH)
            azione("modalita", "corretta " + auto.name + " -> " + corretta.name + " da " + sorgente.name)
            // Keys from segnali.meta() are added last and replace "da", "a" or "ingresso" if they
            // share a name.
            telemetria.track("modalita_corretta", linkedMapOf("da" to auto.name.lowercase(), "a" to corretta.name.lowercase(), "ingresso" to sorgente.name.lowercase()) + segnali.meta())
            suAvviso(if (corretta == Modalita.TV) "Modalità televisore: si cambia da Impostazioni" else "Modalità touch: si cambia da Impostazioni")
        }
    }

    suspend fun letturaPrimoProfilo(playlist: Playlist): LetturaPrimo {
        // voce(): la versione aggiornata della playlist nell'archivio, anche di una lista non in uso.
        // Già letta e senza profili: niente da scaricare.
        if (Profili.letta(voce(playlist).extra) && Profili.senzaProfili(voce(playlist).extra)) return LetturaPrimo.VUOTA
        // Senza rete, al timeout o su errore la lettura resta non riuscita.
        val letturaOk = if (reteDisponibile()) {
            try {
                // The read gets at most 30 s; a timeout gives null, which becomes false.
                withTimeoutOrNull(30_000L) { letturaPrimoProfiloOk(playlist) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            } ?: false
        } else false
        // Bumped on success and failure alike, so observers of the list data always see a change
        // after a read attempt.
        datiLista = datiListaStato + 1
        val aggiornata = voce(playlist)
        // Profiles already present win even if this read failed or timed out, since an earlier
        // read may have saved them.
        return when {
            !Profili.senzaProfili(aggiornata.extra) -> LetturaPrimo.CON_PROFILI
            !letturaOk || !Profili.letta(aggiornata.extra) -> LetturaPrimo.NON_LETTA
            else -> LetturaPrimo.VUOTA
        }
    }

    fun listaScaduta(info: Scadenza.Info?, via: String, cosa: String?) {
        val playlistUsername = archivio.selezionata()?.playlistUsername
        val dati = linkedMapOf<String, Any?>()
        info?.exp?.let { dati["exp"] = it.toLong() }
        dati["via"] = via
        dati["cosa"] = cosa
        playlistUsername
            ?.takeIf { it.isNotBlank() }
            ?.let { dati["u"] = it.take(120) }
        telemetria.track("lista_scaduta", dati)
    }

    /** Dopo 30 s ancora sul canale [canale]: entra nella cronologia confermata. */
    suspend fun seguiInOnda(canale: Canale) = LiveCanaleRitardo(this, canale)()

    fun liveStato(): LiveStato {
        val stato = LiveStato(
            ApplicazioneLambda79(this, 1) as () -> ServerInfo?,
            ApplicazioneLambda79(this, 2) as () -> Pair<String, String>,
            ApplicazioneLambda79(this, 3) as () -> List<Canale>,
            ApplicazioneLambda79(this, 4) as () -> List<Canale>,
            PaginaVodLambda32(this, 1) as (Canale) -> Boolean,
            PaginaVodLambda32(this, 2) as (Canale) -> Unit,
        )
        // Canali già caricati, per categoria.
        val canali = ConcurrentHashMap<String, List<Canale>>()
        stato.caricaCanali = { categoria: String ->
            canali.getOrPut(categoria) { runBlocking { LiveCanaliCaricamento(this@Applicazione, categoria)() } }
                // La categoria si rivalida in sottofondo: la lista attiva si aggiorna sul posto.
                .also { scope.launch { LiveCanaliAggiornamento(canali, categoria, stato, this@Applicazione)() } }
        }
        stato.suVuota = ApplicazioneLambda110(this, 0, stato) as (String, Boolean) -> Unit
        stato.formatoFlusso = ApplicazioneLambda79(this, 5) as () -> String
        stato.stileModerno = ApplicazioneLambda79(this, 6) as () -> Boolean
        // Empty when no playlist is selected.
        stato.tuttiICanali = { archivio.selezionata()?.let { runBlocking { LiveCanaliTutti(this@Applicazione)() } } ?: emptyList() }
        return stato
    }

    fun misuraMemoria(quando: String, ebbe: Int? = null) {
        val runtime = Runtime.getRuntime()
        val java = runtime.totalMemory() - runtime.freeMemory()
        val maxJava = runtime.maxMemory()
        val nativo = Debug.getNativeHeapAllocatedSize()
        val dati = linkedMapOf(
            "quando" to quando,
            "heapUsatoMb" to mb(java),
            "heapMaxMb" to mb(maxJava),
            "nativoMb" to mb(nativo),
            "heapPercento" to if (maxJava > 0L) (java * 100 / maxJava).toInt() else null,
            "trim" to ebbe,
            // Nome del livello di onTrimMemory.
            "trimNome" to ebbe?.let {
                // Unknown levels keep their number, e.g. "LIVELLO_7".
                when (it) {
                    5 -> "RUNNING_MODERATE"
                    10 -> "RUNNING_LOW"
                    15 -> "RUNNING_CRITICAL"
                    20 -> "UI_HIDDEN"
                    40 -> "BACKGROUND"
                    60 -> "MODERATE"
                    80 -> "COMPLETE"
                    else -> "LIVELLO_$it"
                }
            },
        )
        segnaVita { vita -> vita.copy(ultimaMemoria = dati, ultimoTrim = ebbe ?: vita.ultimoTrim) }
        // sonda is lateinit; skipping it when unset avoids an exception on calls that come before
        // it is assigned.
        if (::sonda.isInitialized) sonda.invia("memoria", dati, false)
    }

    /** Disponibilità del riconoscimento vocale su questo dispositivo. Non lancia mai. */
    fun misuraVoce(): Voce.Misura {
        // Each check has its own try, so one failure does not hide the other two results.
        val attivita = try {
            packageManager.queryIntentActivities(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isNotEmpty()
        } catch (e: Exception) { false }
        val riconoscitore = try {
            SpeechRecognizer.isRecognitionAvailable(this)
        } catch (e: Exception) { false }
        // Fire TV: dai segnali o dal modello (prefisso "AFT").
        val fireTvVoce = try {
            val s = segnaliModalita()
            s.fireTv || s.modello.trim().startsWith("AFT")
        } catch (e: Exception) { false }
        return Voce.Misura(attivita, riconoscitore, fireTvVoce)
    }

    /** Modalità scelta nelle impostazioni, altrimenti quella automatica dai segnali. */
    fun modalitaCorrente(): Modalita {
        val gradiente = modalita
        val segnali = segnaliModalita()
        // A saved choice wins; with none saved the mode follows the current signals.
        return gradiente.leggi("modalita") ?: gradiente.automaticaDi(segnali)
    }

    fun mpdElencoSeVecchio() {
        // Reloads in the background only when both the id and the secret exist and the data is
        // stale.
        if (identita.did() != null && identita.segreto() != null && mpdDalBackoffice.daRileggere()) {
            scope.launch { mpdDalBackoffice.rileggi() }
        }
    }

    fun noCronologia(): Boolean {
        // With no playlist selected, history stays enabled.
        val extra = archivio.selezionata()?.extra ?: return false
        return Profili.noCronologia(extra)
    }

    /**
     * Allestisce i servizi e avvia i giri in sottofondo.
     */
    override fun onCreate() {
        super.onCreate()
        // Set first because lambdas installed below, such as the archive check, read app.
        app = this
        // Fino ad Android 7 le radici ISRG si aggiungono a mano alla fiducia di sistema.
        if (Build.VERSION.SDK_INT < 24) {
            try {
                val depositoInstallati =
                    KeyStore
                        .getInstance("AndroidCAStore")
                        .also { it.load(null) }
                val gestori =
                    TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                        .also { it.init(RadiciIsrg.archivio(this, depositoInstallati)) }
                        .trustManagers
                val tls = SSLContext.getInstance("TLS")
                // No key managers, so no client certificate is offered; null randomness uses the
                // default source.
                tls.init(null, gestori, null)
                SSLContext.setDefault(tls)
                // HttpsURLConnection keeps its own default socket factory, so it is replaced as
                // well as the default context.
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
            } catch (e: Exception) {
                // resta la fiducia di sistema
            }
        }
        // The value is in milliseconds, so idle pooled connections are kept for 15 s. It is set
        // before any request is made here.
        System.setProperty("http.keepAliveDuration", "15000")
        MenuLaterale.archivioDisponibile = { app.archivio.selezionata() != null }
        apriGenereTmdb = { sezione, id, nome -> scope.launch { apriGenere(sezione, this@Applicazione, nome, id) } }
        apriSquadra = ApplicazioneLambda2(this, 3) as (Squadre.Squadra) -> Unit
        registerComponentCallbacks(ConfigurazioneCallbacks())
        memoria = KeyValueStore(getSharedPreferences("impostazioni", Context.MODE_PRIVATE))
        Rw.migra(memoria)
        // Passed as lambdas because identita is assigned only further down; reading it eagerly
        // here would come too early.
        privacy = PrivacyStato(memoria, orologio, ApplicazioneFornitori(this, 15) as () -> List<String>, ApplicazioneFornitori(this, 16) as () -> List<String>, ApplicazioneFornitori(this, 17) as () -> String?)
        rileggiPrivacy()
        reteUnica =
            ReteUnica().also {
                it.dentro =
                    HttpAndroid(
                        "$UA/0.1.151 (${Build.MODEL}; Android ${Build.VERSION.RELEASE})",
                        ApplicazioneLambda2(this, 15) as (String) -> String,
                    )
            }
        Locandine.userAgent = "$UA/0.1.151 (${Build.MODEL}; Android ${Build.VERSION.RELEASE})"
        domini = Domini(http, memoria, orologio, catenaDelBrand(), { chiaviFirma })
        // Migrazione una tantum: la catena dei domini riparte da zero.
        val memoriaDomini = domini.memoria
        // The flag is written last, so an interrupted run repeats the removals on the next launch.
        if (memoriaDomini.get("catena_migrata") != "1") {
            memoriaDomini.remove("domains_current")
            memoriaDomini.remove("domains_list")
            memoriaDomini.remove("domains_sources")
            memoriaDomini.set("catena_migrata", "1")
        }
        identita = Identita(domini, memoria, orologio)
        telemetria =
            Telemetria(
                domini,
                orologio,
                ApplicazioneFornitori(this, 18) as () -> Pair<String?, String?>,
                ApplicazioneFornitori(this, 19) as () -> Map<String, Any?>?,
            )
        telemetria.leggiDurevoli = ApplicazioneFornitori(this, 20) as () -> String?
        telemetria.salvaDurevoli = ApplicazioneLambda2(this, 0) as (String) -> Unit
        // Same deferred read of identita.
        val avvio = CatenaAvvio(http, memoria, orologio, catenaDelBrand(), ApplicazioneFornitori(this, 0) as () -> Int?)
        telemetria.parametriCf1 = avvio::perDeviceState
        config = Config(domini, memoria, orologio, { controllaStato() }, { chiaviFirma }, avvio)
        attivazione = Attivazione(domini, orologio)
        val tolta: suspend (Playlist, String?) -> Any? = { playlist, motivo -> telemetria.unregisterPlaylist(Vod.getNomeVisibile(playlist), motivo) }
        archivio =
            Archivio().also {
                it.matcher = memoria
                it.input = tolta
                it.groupValues_ = { }
            }
        permesso = PermessoInstallazione(memoria)
        val accesso = Accesso(
            http, archivio, ApplicazioneFornitori(this, 29) as () -> List<String>,
            { nome, dns, utente, connessioni -> richiestaPosto(this, nome, dns, utente, connessioni) },
            { nome, dns, utente, connessioni -> registrazionePlaylist(this, nome, dns, utente, connessioni) },
        )
        accesso.dns464 = Esclusioni(memoria, "dns464_")
        accesso.gareFallite = Esclusioni(memoria, "dnsgara_")
        this.accesso = accesso
        catalogo =
            Catalogo(
                DepositoFile(File(cacheDir, "catalogo"), 1),
                http,
                memoria,
                ApplicazioneLambda6(this, 0) as () -> Map<String, Any?>?,
                ApplicazioneLambda6(this, 17) as () -> String,
                ApplicazioneLambda6(this, 18) as () -> String?,
                ApplicazioneLambda6(this, 19) as () -> Unit,
            )
        xxxCatalogo =
            XxxCatalogo(
                http,
                ApplicazioneFornitori(this, 1) as () -> String,
                ApplicazioneFornitori(this, 2) as () -> Unit,
            )
        sonda = Sonda(this)
        Locandine.suSonda = ApplicazioneLambda2(this, 1) as (Map<String, Any?>) -> Unit
        aggiornatore = Aggiornatore(this)
        navigazione =
            Navigazione(
                ApplicazioneFornitori(this, 3) as () -> Boolean,
                ApplicazioneFornitori(this, 4) as () -> Boolean,
                ApplicazioneFornitori(this, 5) as () -> Unit,
            )
        navigazione.decisione = ApplicazioneFornitori(this, 6) as () -> AvvioProfilo.Esito
        navigazione.primoProfilo = ApplicazioneFornitori(this, 7) as () -> Unit
        navigazione.creazioneAutomatica = ApplicazioneFornitori(this, 8) as () -> Boolean
        navigazione.suIngresso = ApplicazioneLambda2(this, 2) as (Pagina) -> Unit
        navigazione.suUscita = ApplicazioneFornitori(this, 9) as () -> Unit
        modalita = MemoriaModalita(memoria, ApplicazioneFornitori(this, 10) as () -> Long)
        stileModerno = StileModerno(memoria)
        // Migrazione: lo stile moderno globale passa al profilo selezionato.
        if (memoria.get("stile_per_profilo") == null) {
            val moderno = memoria.get("stile_moderno") == "1"
            val attivo = archivio.selezionata()
            if (attivo != null) {
                val extra = attivo.extra
                val migrata =
                    if (moderno && StileProfilo.salvato(extra) == null) {
                        extra + ("stileModerno" to true)
                    } else {
                        null
                    }
                if (migrata != null) {
                    // The save finishes before the marker below is written and before the style is
                    // recomputed, so a failure here leaves the migration to run again.
                    runBlocking { archivio.aggiorna(attivo.playlistName) { it.copy(extra = migrata) } }
                }
            }
            // Set even when no profile is selected, so the global flag is dropped without being
            // migrated.
            memoria.set("stile_per_profilo", "1")
            memoria.remove("stile_moderno")
        }
        // Runs after the migration so that it sees the migrated profile extra.
        ricalcolaStile()
        // Alla prima scelta di modalità si ricorda quando è cominciata.
        if (modalita.leggi("modalita") == null) {
            val colori = modalita.colori
            // The start time is written only once: later launches find it and keep the first
            // value.
            if (colori.get("modalita_inizio") == null) {
                val adesso = modalita.posizioni()
                colori.set("modalita_inizio", adesso.toLong().toString())
            }
        }
        // Depends on modalita, which is created above.
        touch = modalitaCorrente() == Modalita.TOUCH
        telemetria.suBlocco = ApplicazioneLambda2(this, 4) as (Boolean) -> Unit
        telemetria.utenteInUso = ApplicazioneFornitori(this, 11) as () -> String?
        // Downloads are resumed only when their index exists, on the IO dispatcher so the main
        // thread is not held.
        if (File(filesDir, "scaricati/indice.json").exists()) {
            scope.launch(Dispatchers.IO) {
                scarica.riavvia()
            }
        }
        pulizia.chiedi()
        telemetria.suPosta = ApplicazioneFornitori(this, 12) as () -> Unit
        telemetria.suVersioneDati = ApplicazioneLambda2(this, 5) as (Long?) -> Unit
        val scaricaVetrine: suspend (String?) -> Any? = { etag -> caricaVetrine(this, etag) }
        vetrine =
            Vetrine().also {
                it.matcher = memoria
                it.input = scaricaVetrine
                // The initial value comes from the stored JSON, so the last known showcases appear
                // before the loop refreshes them.
                it.groupValues_ = mutableStateOf(Xui.leggi(memoria.get("vetrine_json")))
            }
        telemetria.suVetrine = ApplicazioneLambda2(this, 6) as (String) -> Unit
        generi = GeneriStato(memoria, ApplicazioneFornitori(this, 13) as () -> GeneriStato.Identita?, { p, m, b -> reteRequestJson(p, m, b) as Risposta })
        telemetria.suGeneri = ApplicazioneLambda2(this, 7) as (String) -> Unit
        telemetria.suGraficaCategorie = ApplicazioneLambda2(this, 8) as (String) -> Unit
        righeServer = RigheServerStato(generi, ApplicazioneFornitori(this, 14) as () -> String?, { p, m, b -> reteRequestPlain(p, m, b?.toString()) as Risposta })
        telemetria.suAttori = ApplicazioneLambda2(this, 9) as (String) -> Unit
        telemetria.suSquadre = ApplicazioneLambda2(this, 11) as (String) -> Unit
        telemetria.suSquadreCampionati = ApplicazioneLambda2(this, 12) as (String?) -> Unit
        piuCercati = PiuCercatiStato(memoria, { etag -> cercaPiuCercati(etag) as Risposta }, { corpo -> sceltaPiuCercati(corpo) })
        telemetria.suPiuCercati = ApplicazioneLambda2(this, 10) as (String) -> Unit
        telemetria.suCorrelati = ApplicazioneLambda2(this, 13) as (String) -> Unit
        telemetria.suVersioniCache = ApplicazioneLambda2(this, 14) as (Map<String, String>) -> Unit
        telemetria.suPrivacyLista = PagineComposizione(this, 1)

        crash = RegistroCrash(File(filesDir, "crash.json"), orologio)

        // Lo stato lasciato dalla sessione precedente dice come è finita.
        depositoVita = DepositoFile(File(filesDir, "vita.json"), 0)
        val testo =
            try {
                // Any read error counts as no previous state, as does a blank file.
                if (depositoVita.f.exists()) depositoVita.f.readText() else null
            } catch (e: Exception) {
                null
            }
        vitaPrecedente =
            if (testo != null && !testo.isBlank()) {
                val mappa =
                    try {
                        Json.Lettore(StringReader(testo)).valore() as? Map<*, *>
                    } catch (e: Exception) {
                        null
                    }
                // An entry without a numeric avviatoT counts as no previous state; a missing
                // aggiornatoT falls back to avviatoT, and missing strings become empty.
                val avviato = (mappa?.get("avviatoT") as? Number)?.toLong()
                if (mappa != null && avviato != null) {
                    Vita.Stato(
                        avviato,
                        mappa["inPrimoPiano"] == true,
                        Xui.stringa(mappa["uscita"]),
                        Xui.stringa(mappa["ultimaAzione"]) ?: "",
                        Xui.obj(mappa["ultimaMemoria"]),
                        (mappa["ultimoTrim"] as? Number)?.toInt(),
                        (mappa["aggiornatoT"] as? Number)?.toLong() ?: avviato,
                        Xui.stringa(mappa["build"]) ?: "",
                    )
                } else {
                    null
                }
            } else {
                null
            }
        statoVita =
            Vita.Stato(
                avviatoT = System.currentTimeMillis(),
                maschera = 0,
            )
        // The file is overwritten only after its previous content was read above, so swapping the
        // order would lose how the last session ended.
        depositoVita.scrivi(Vod.serializza(statoVita))

        // Installed only after crash and statoVita exist.
        Thread.setDefaultUncaughtExceptionHandler(GestoreCrash(this))

        scope.launch { avviaGiri1() }
        mpdElencoSeVecchio()
        scope.launch { AvviaGiriNono(this@Applicazione).esegui() }
        // Until here the callback set on archivio does nothing, so playlist changes made during
        // setup trigger no reaction.
        archivio.groupValues_ = ApplicazioneLambda6(this, 16)
        scope.launch { avviaGiri2() }
        scope.launch { avviaGiri4() }
        scope.launch { avviaGiri5() }
        scope.launch { AvviaGiriSesto(this@Applicazione).esegui() }
        scope.launch { AvviaGiriSettimo(this@Applicazione).esegui() }
        scope.launch { AvviaGiriOttavo(this@Applicazione).esegui() }
    }
    /** Scelta di privacy, osservabile. */
    var privacyScelta by mutableStateOf(false)

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        misuraMemoria("trim", level)
    }

    fun passoAttivazione(passo: String, dati: Map<String, Any?>) {
        sonda.invia(
            "attivazione",
            linkedMapOf(
                "passo" to passo,
                "inPrimoPiano" to inPrimoPiano,
                "liste" to try { archivio.lista().size } catch (e: Exception) { -1 },
            ) + dati.mapKeys { if (it.key == "motivo") "perche" else it.key },
            false,
        )
    }

    /** App installate che aprono un video, esclusa questa, una per pacchetto. */
    fun playerEsterni(): List<PlayerEsterno.App> = try {
        // The sample address is never opened; it only asks which apps handle an http video.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("http://esempio.invalid/video.mp4"), "video/*")
        packageManager.queryIntentActivities(intent, 0)
            .map { it.activityInfo.packageName to it.loadLabel(packageManager).toString() }
            .filter { it.first != packageName }
            .distinctBy { it.first }
            .map { PlayerEsterno.App(it.first, it.second) }
    } catch (e: Exception) {
        emptyList()
    }

    fun preferitiVod(serie: Boolean): List<Titolo> {
        val playlist = archivio.selezionata() ?: return emptyList()
        val voci = playlist.extra[if (serie) "favoriteSeries" else "favoriteMovies"] as? List<*>
            ?: return emptyList()
        @Suppress("UNCHECKED_CAST")
        return voci.mapNotNull { it as? Map<String, Any?> }.map { Vod.titoloDa(it, serie) }
    }

    /**
     * Config is refreshed first because avvioDalServer is read right after.
     */
    suspend fun primiPassi() {
        config.refresh(true)
        if (config.avvioDalServer) {
            val playlist = accesso.archivio.selezionata()
            // When the race starts, the account is not reread here.
            if (playlist != null && Accesso.dnsFuori(playlist, accesso.allDns()) && !accesso.garaFallita(playlist)) {
                scope.launch { primiPassi2() }
                return
            }
        }
        scope.launch { primiPassi3() }
    }

    /** Sempre spenta: non cambia mai la privacy da sola. */
    suspend fun privacyAutomatica(): Boolean = false

    /**
     * A throwing provider is treated like no text.
     */
    fun profiliIniziali() = ProfiliIniziali.leggi(
        try { profiliInizialiTesto() } catch (e: Exception) { null }
    )

    fun profiloInUso(): Profilo = Profili.profiloInUso(archivio.selezionata()?.extra ?: emptyMap())

    internal suspend fun registraDispositivo() = run {
        // The same ANDROID_ID with two different second arguments gives two separate identifiers.
        val hid = Vod.hidDa(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "", "")
        val did = Vod.hidDa(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "", "amytv")
        identita.registra(
            did,
            "android",
            "0.1.151",
            modello,
            "Android " + Build.VERSION.RELEASE,
            "amytv",
            if (touch) "touch" else "tv",
            hid,
        )
    }

    fun ricalcolaStile() {
        val playlist = archivio.selezionata() ?: return
        stileModerno.acceso = StileProfilo.acceso(playlist.extra)
    }

    fun ricordaCategorie(sezione: String, nomeLista: String?, categorie: List<Categoria>) {
        if (categorie.isEmpty()) return
        // A null list name passes when no playlist is selected, since both sides are null; results
        // for any other list are dropped.
        if (nomeLista != archivio.selezionata()?.playlistName) return
        val adulte = Parentale.idAdulte(categorie)
        // The read-modify-write of sapute stays under saputeLock so concurrent calls for different
        // sections keep each other's entries.
        synchronized(saputeLock) {
            val attuale = saputeDellaLista(nomeLista)
            sapute = attuale.copy(
                adulte = attuale.adulte + (sezione to adulte),
                sezioni = attuale.sezioni + sezione,
            )
        }
        // Each live call replaces the whole set, so event ids from earlier calls are dropped.
        if (sezione == "live") {
            // Id delle categorie il cui nome normalizzato contiene una delle NomeCanale.PAROLE.
            categorieEventiLive = categorie.filter { categoria ->
                val nome = categoria.nome
                if (nome.isNullOrBlank()) return@filter false
                // Lowercasing with a fixed locale keeps matching the same on any device locale;
                // NFD splits accented letters before NomeCanale.SEGNI is applied.
                val senzaSegni = NomeCanale.SEGNI.replace(
                    Normalizer.normalize(nome.lowercase(Locale.ITALY), Normalizer.Form.NFD),
                    "",
                )
                val pulito = NomeCanale.NON_LETTERE.replace(senzaSegni, " ").trim()
                // This is a substring test, so a word inside a longer word also matches.
                NomeCanale.PAROLE.any { pulito.contains(it) }
            }.map { it.id }.toHashSet()
        }
    }

    suspend fun rileggiAccount(): Boolean {
        val playlist = archivio.selezionata() ?: return false
        // A failed reread counts as unchanged, so datiAccountCambiati is not called.
        val cambiati = try {
            accesso.rileggiAccount(playlist)
        } catch (e: Exception) {
            false
        }
        if (cambiati) datiAccountCambiati()
        return cambiati
    }

    fun rileggiPrivacy() { privacyScelta = privacy.scelta }

    /** Toglie il passaggio diretto e il "senza nodo", dimentica i fallimenti della lista e riprova. */
    fun riprendiRelay(dopo: () -> Unit): Boolean {
        val privacy = privacy
        // Nothing changes unless privacy was chosen and direct mode or no-node is on.
        if (!privacy.scelta || !(privacy.direttaPerLista || privacy.senzaNodo)) return false
        privacy.direttaPer = null
        privacy.senzaNodo = false
        privacy.scriviFallite(privacy.fallitePer - (privacy.lista() ?: ""))
        azione("privacy", "riprova il relay")
        // dopo runs on the Default dispatcher, after privacyAutomatica returns.
        scope.launch {
            privacyAutomatica()
            dopo()
        }
        return true
    }

    fun ripresaDi(t: Titolo, episodio: String?): Ripresa? {
        if (xxxNoto(t)) return null
        // A null episode matches only entries without an episode.
        return riprese(t.serie).firstOrNull { it.itemId == t.id && it.episodeId == episodio }
    }

    fun riprese(serie: Boolean): List<Ripresa> {
        if (noCronologia()) return emptyList()
        val playlist = archivio.selezionata() ?: return emptyList()
        val voci = playlist.extra[campoContinua(serie)] as? List<*> ?: return emptyList()
        return voci.mapNotNull { it as? Map<*, *> }.map { voce ->
            Ripresa(
                Xui.stringa(voce["itemId"]) ?: "",
                Xui.stringa(voce["episodeId"]),
                Xui.stringa(voce["resumeTime"])?.toDoubleOrNull()?.toLong() ?: 0L,
                Xui.stringa(voce["duration"])?.toDoubleOrNull()?.toLong() ?: 0L,
                serie,
            )
        }
    }

    lateinit var depositoVita: DepositoFile

    @Volatile
    var voceDetta = false

    // Contatore che cambia quando cambiano i dati della lista
    var datiListaStato by mutableIntStateOf(0)
        private set

    /** Invia all'account della lista i dati di un profilo; alla creazione di un profilo bambino
     *  sulla lista in uso aggiunge le sue categorie */
    suspend fun salvaProfilo(canonica: Playlist, dati: Map<String, Any?>): EsitoProfilo {
        // Without a network nothing is sent, and the default result is returned.
        if (!reteDisponibile()) return EsitoProfilo()
        val selezionata = archivio.selezionata()
        val inUso = selezionata?.playlistName == canonica.playlistName
        var dati: Map<String, Any?> = dati
        // Categories are added only when creating a child profile on the list in use.
        if (dati["azione"] == "crea" && dati["tipo"] == "bambino" && inUso) {
            dati = dati + ("categorie" to
                GestioneProfili.perLaCreazione(categoriePerIlBambino()))
        }
        // Usa la voce dell'archivio con lo stesso nome, se c'è
        val portata = archivio.lista().firstOrNull { it.playlistName == canonica.playlistName } ?: canonica
        val (codice, corpo) = try {
            portabilita.profilo(dati, portata)
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            // Any other failure yields code 0 and no body. It is still logged, and the list
            // counter is still bumped.
            0 to null
        }
        azione("profili", "${dati["azione"]} ${dati["n"] ?: ""} -> $codice")
        if (codice == 200 && inUso) scope.launch(block = EseguiProfiliInizialiGiro(this@Applicazione))
        // Bumped whatever the outcome, so observers reload after every attempt.
        datiLista = datiListaStato + 1
        return EsitoProfilo(codice, corpo?.get("error") as? String,
            if (codice == 200) corpo?.get("n").scalare()?.toDoubleOrNull()?.toInt() else null)
    }

    /** Carica le categorie di una sezione, se per la lista selezionata non sono già note */
    suspend fun sappiCategorie(sezione: String) {
        val selezionata = archivio.selezionata()
        val inUso = selezionata?.playlistName
        if (saputeDellaLista(inUso).sezioni.contains(sezione)) return
        // Read before the fetch, so the categories are stored under the list that was selected
        // when the request started, even if the selection changes meanwhile.
        val ancora = archivio.selezionata()?.playlistName
        val cats = try {
            catalogo.categorie(sezione)
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            return
        }
        val voci = try {
            cats.filterIsInstance<Map<*, *>>()
                .map { Categoria(Xui.stringa(it["category_id"]) ?: "",
                    Xui.stringa(it["category_name"]) ?: "") }
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            return
        }
        ricordaCategorie(sezione, ancora, voci)
    }

    /** Carica le categorie di film e serie che hanno riprese, e dei live se c'è la cronologia dei canali */
    suspend fun sappiCategorieXxx() {
        for (serie in listOf(false, true)) {
            val sezione = if (serie) "series" else "movies"
            if (riprese(serie).isEmpty()) continue
            sappiCategorie(sezione)
        }
        if (!noCronologia() && extraLista("channelHistory").isNotEmpty()) sappiCategorie("live")
    }

    /** Quanto già saputo per la lista data, o uno stato nuovo se riguarda un'altra lista */
    fun saputeDellaLista(lista: String?): Sapute {
        val s = sapute
        // A fresh state keeps categories known for another list from being reused.
        return if (s.lista == lista) s else Sapute(lista)
    }

    /** La scadenza della lista: quella registrata e quella dei dati dell'account della lista
     *  selezionata; se ci sono entrambe vale quella che scade più tardi */
    fun scadenzaDi(lista: String?): Scadenza.Info? {
        val stato = scadenze
        val ceduta = lista?.let { stato.liste[it] }
        val dalDati = if (lista != null && lista == archivio.selezionata()?.playlistName) {
            archivio.userInfo().takeIf { it.isNotEmpty() }?.let {
                val exp = when (val o = it["exp_date"]) {
                    is Number -> if (o.toDouble() % 1.0 == 0.0) o.toLong() else null
                    is String -> o.trim().toLongOrNull()
                    else -> null
                }?.takeIf { n -> n > 0 }
                Scadenza.Info(exp, it["status"].scalare())
            }
        } else null
        val meglio = ceduta ?: dalDati
        if (meglio == null) return null
        return if (ceduta != null && dalDati != null)
            // A missing expiry counts as never expiring, so it wins over a dated one. On equal
            // dates the registered value is kept.
            if ((ceduta.exp ?: Long.MAX_VALUE) < (dalDati.exp ?: Long.MAX_VALUE)) dalDati else ceduta
        else meglio
    }

    fun sceltaPlayerEsterno(): PlayerEsterno.Scelta {
        val esterni = playerEsterni()
        val playerEsterno = archivio.playerEsterno()
        val pacchetto = archivio.impostazioni()["playerPackage"]
        return Rw.scelta(pacchetto as? String, esterni, playerEsterno)
    }

    /** Salva un valore extra della lista selezionata */
    fun scriviExtra(valore: Any?, dove: String) {
        // With no selected list nothing is saved.
        val riga = (archivio.selezionata() ?: return)
        scope.launch { ScriviExtra(this@Applicazione, riga, dove, valore)(this) }
    }

    /** Registra l'uscita nello stato di vita e lo scrive subito sul deposito */
    fun segnaUscita(dove: String) {
        // Before the store is set, nothing is recorded, not even in memory.
        if (!::depositoVita.isInitialized) return
        // The change and its serialization share one lock, so concurrent updates are not lost and
        // the written text matches the state.
        synchronized(this) {
            statoVita = statoVita.copy(uscita = dove, aggiornatoT = System.currentTimeMillis())
            // Written on the calling thread, so it is on the store before returning.
            depositoVita.scrivi(Vod.serializza(statoVita))
        }
    }

    /** Aggiorna lo stato di vita e lo fa scrivere sul deposito in sottofondo */
    fun segnaVita(variazione: (Vita.Stato) -> Vita.Stato) {
        if (!::depositoVita.isInitialized) return
        val (nuovo, scritto) = synchronized(this) {
            val stato = variazione(statoVita)
            statoVita = stato.copy(aggiornatoT = System.currentTimeMillis())
            statoVita to Vod.serializza(statoVita)
        }
        try {
            // If the writer refuses the task, the in-memory state is still updated.
            scrittoreVita.execute {
                // Only a state that is still the current one is written; a newer one is already
                // on the store or queued after this task.
                synchronized(this) { if (statoVita === nuovo) depositoVita.scrivi(scritto) }
            }
        } catch (e: Exception) {}
    }

    /** Invia la scelta sulla privacy, se il dispositivo ha già un'identità */
    fun segnalaPrivacy(prima: String?, dopo: String?) {
        val did = identita.did() ?: return
        scope.launch { SegnalaPrivacy(this@Applicazione, did, prima, dopo)(this) }
    }

    /** Manda la telemetria della voce; senza codice d'errore la manda una volta sola */
    fun segnalaVoce(uscita: Boolean, misura: Voce.Misura?, errore: Int?) {
        // Calls carrying an error code are always sent.
        if (errore == null) { if (voceDetta) return; voceDetta = true }
        try {
            telemetria.track("voce", Voce.meta(uscita, misura, errore) as Map<String, Any?>)
        } catch (e: Exception) {}
    }

    /** L'header con il segreto del dispositivo; vuoto se il segreto manca */
    fun segretoHeader(): Map<String, String> {
        val segreto = identita.segreto() ?: return emptyMap()
        return mapOf("X-Device-Secret" to segreto)
    }

    fun setCanaleDaAprire() {
        canaleDaAprire = null
    }

    var datiLista: Int
        get() = datiListaStato
        set(valore) {
            datiListaStato = valore
            ricalcolaStile()
        }

    fun soccorsoDns(esercizio: String) {
        scope.launch { SoccorsoDns(this@Applicazione, esercizio)(this) }
    }

    /**
     * Cerca l'MPD della riga solo se è in elenco; l'attesa dura al massimo 3 secondi,
     * altrimenti null.
     */
    suspend fun sorgenteMpd(matchId: String): DashClearKey.Voce? {
        if (!mpdDalBackoffice.inElenco(matchId)) return null
        // The work runs in the application scope, so its lifetime does not follow the caller's. A
        // failure inside it is rethrown by await.
        val lavoro = scope.async { SorgenteMpdLavoro(mpdDalBackoffice, matchId)(this) }
        return try {
            withTimeoutOrNull(3_000) { lavoro.await() }
        } finally {
            // il timeout dell'attesa non cancella il lavoro: lo si ferma qui
            if (lavoro.isActive) lavoro.cancel()
        }
    }

    // ogni chiave viene segnalata alla telemetria una sola volta
    val usciteAudio: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    fun uscitaAudio(regola: String, chiaveProva: String, prove: () -> UscitaAudio.Dati) {
        // Any error, including one thrown by prove, is swallowed, so reporting never disturbs the
        // caller; prove runs only on a key's first report.
        try {
            if (usciteAudio.add(chiaveProva)) {
                val modello = modello
                val release = Build.VERSION.RELEASE ?: ""
                val ambiente = ErrorePlayer.Ambiente(Build.VERSION.SDK_INT, modello, release)
                telemetria.track("uscita_audio", UscitaAudio.meta(regola, prove(), ambiente))
            }
        } catch (_: Throwable) {}
    }

    fun reteDisponibile(): Boolean {
        return true
    }

    /**
     * Svuota le cache locali senza toccare i profili. Restituisce false se una delle
     * pulizie non è riuscita.
     */
    suspend fun svuotaMemoria(): Boolean {
        var fatto = true
        azione("impostazioni", "svuota memoria")
        // Failures of catalogo, Locandine and the Coil disk cache turn the result false; a failure
        // in tabelleArchivio is ignored, and xxxCatalogo is not guarded, so its exception reaches
        // the caller.
        try { catalogo.svuota() } catch (e: Exception) { fatto = false }
        xxxCatalogo.svuota()
        synchronized(indici) { indici.clear() }
        try { tabelleArchivio.svuota() } catch (_: Exception) { }
        try { Locandine.svuota() } catch (e: Exception) { fatto = false }
        withContext(Dispatchers.IO) {
            Coil.imageLoader(this@Applicazione).memoryCache?.clear()
            runCatching { Coil.imageLoader(this@Applicazione).diskCache?.clear() }
                .onFailure { fatto = false }
        }
        val schede = schedeModerno
        schede.cache.clear()
        schede.fallite.clear()
        schede.richieste.clear()
        correlatiModerno.cache.clear()
        val tutto = Ref.BooleanRef().apply { element = fatto }
        withContext(Dispatchers.IO) {
            svuotaMemoriaCache(tutto)
            svuotaMemoriaFile(tutto)
        }
        return tutto.element
    }

    /**
     * Azzera i dati sul server; se ci riesce (o se resta solo il locale) azzera anche
     * l'elenco locale dei profili e svuota la memoria.
     */
    suspend fun svuotaTutto(): Svuotata {
        azione("impostazioni", "svuota tutto")
        val esito = try {
            portabilita.azzera()
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            "errore"
        }
        azione("impostazioni", "svuota tutto: $esito")
        // Only a result starting with "azzerata", or exactly "solo locale", goes on to clear local
        // data; any other result, including an exception, returns DATI_NON_CANCELLATI with nothing local
        // touched.
        if (!(esito.startsWith("azzerata") || esito == "solo locale")) return Svuotata.DATI_NON_CANCELLATI
        // The counter is bumped before anything else is cleared, so it changes even if clearing
        // the memory later reports a failure.
        datiLista = datiListaStato + 1
        (archivio.matcher as KeyValueStore).remove("generalSettings")
        return if (svuotaMemoria()) Svuotata.OK else Svuotata.FALLITA
    }

    fun titoloAdulto(t: Titolo): Boolean {
        val playlist = archivio.selezionata()
        val sezioni = saputeDellaLista(playlist?.playlistName).sezioni
        val serie = t.serie
        // A title counts as adult unless its section is listed and its category passes
        // Parentale.tracciabile; an unlisted section always yields true.
        if (sezioni.contains(if (serie) "series" else "movies")) {
            val adulte = adultePerSezione(if (serie) "series" else "movies")
            if (Parentale.tracciabile(t.categoryId, adulte)) {
                return false
            }
        }
        return true
    }

    suspend fun togliSegnoIniziali(profiloId: String, nome: String) {
        archivio.aggiorna(profiloId, AvvisiExternalSyntheticLambda0(5) as (Playlist) -> Playlist)
        azione("profili", "iniziali: via il segno ($nome)")
    }

    fun ultimoEpisodioSerie(t: Titolo): Ripresa? {
        if (noCronologia()) return null
        val voce = extraLista("ultimiEpisodiSerie").firstOrNull { elemento ->
            // l'id può arrivare come testo, intero, decimale o booleano
            val itemId = when (val valore = (elemento as Map<*, *>)["itemId"]) {
                is String -> valore
                is Int, is Long -> valore.toString()
                is Number -> {
                    val doppio = valore.toDouble()
                    // Integral doubles below 1e15 are printed as longs so they compare equal to
                    // text ids: 42.0 becomes "42", while 1.5 stays "1.5".
                    if (doppio == floor(doppio) && abs(doppio) < 1e15) doppio.toLong().toString()
                    else doppio.toString()
                }
                is Boolean -> valore.toString()
                else -> null
            }
            itemId == t.id
        } as Map<*, *>? ?: return null
        val episodeId = Xui.stringa(voce["episodeId"])
        // Times are parsed as decimals and truncated, so "12.7" gives 12; a missing or unparsable
        // value gives 0.
        val resumeTime = Xui.stringa(voce["resumeTime"])?.toDoubleOrNull()?.toLong() ?: 0L
        val duration = Xui.stringa(voce["duration"])?.toDoubleOrNull()?.toLong() ?: 0L
        return Ripresa(t.id, episodeId, resumeTime, duration, true)
    }

    fun urlVod(vod: RichiestaVod): String? {
        val info = archivio.serverInfo() ?: return null
        val playlist = archivio.selezionata() ?: return null
        val username = playlist.playlistUsername ?: ""
        val password = playlist.playlistPassword ?: ""
        val episodio = vod.episodio
        // When an episode is present it takes precedence over the title's own id and extension.
        if (episodio != null) {
            return Xui.urlDellEpisodio(info, username, password, episodio.id, episodio.extension)
        }
        return Xui.urlDelFilm(info, username, password, vod.titolo.id, vod.titolo.extension)
    }

    fun xxxNoto(t: Titolo): Boolean {
        val adulte = adultePerSezione(if (t.serie) "series" else "movies")
        return !Parentale.tracciabile(t.categoryId, adulte)
    }

    fun ripresaDi(t: Titolo): Ripresa? {
        if (xxxNoto(t)) return null
        return riprese(t.serie).firstOrNull { it.itemId == t.id }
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
        private const val TAG = "amytv"
        /**
         * Any failure while logging is swallowed, so logging can never throw.
         */
        fun dashLog(riga: String) { try { Log.i(TAG, "dash: $riga") } catch (_: Throwable) { } }

        /**
         * trim drops the trailing space when MODEL is empty.
         */
        val modello: String get() = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

        fun campoContinua(serie: Boolean): String =
            if (serie) "continueWatchingSeries" else "continueWatchingMovies"

        // Nuovo profilo: avatar scelto dal primo numero libero tra 1 e 5.
        fun bozzaNuova(playlist: Playlist): GestioneProfili.Bozza {
            val profili = Profili.elenco(playlist.extra)
            // The first number from 1 to 5 that no profile uses, or null when all five are taken.
            val libero = (1..5).firstOrNull { numero -> profili.none { it.n == numero } }
            // 1 gives "a008", 5 gives (35 % 30) + 1 = 6, i.e. "a006", and no free number gives
            // "a001".
            val avatar = String.format("a%03d", (libero ?: 0) * 7 % 30 + 1)
            return GestioneProfili.Bozza(null, "", avatar, "adulto_xxx", null)
        }

        fun mappaDi(canale: Canale): Map<String, Any?> = mapOf(
            "stream_id" to canale.streamId,
            "name" to canale.nome,
            "stream_icon" to canale.logo,
            "direct_source" to canale.directSource,
            "category_id" to canale.categoryId,
        )

        // Primo valore non vuoto tra le chiavi date, reso come testo.
        private fun s(info: Map<*, *>, vararg chiavi: String): String? {
            for (chiave in chiavi) {
                val valore = when (val v = info[chiave]) {
                    null -> null
                    is String -> v
                    is Int, is Long -> v.toString()
                    is Number -> {
                        val d = v.toDouble()
                        // Whole numbers lose their ".0": 3.0 gives "3" and 2.5 stays "2.5". Below
                        // 1E15 a double converts to Long exactly.
                        if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                    }
                    is Boolean -> v.toString()
                    else -> null
                }
                val testo = valore?.trim()
                // Blank text and the literal "null" count as missing, so the next key is tried.
                if (testo != null && testo.isNotEmpty() && testo != "null") return testo
            }
            return null
        }

        /** Il titolo nel formato delle voci Xtream. */
        @JvmStatic
        fun mappaDi(titolo: Titolo): Map<String, Any?> {
            val serie = titolo.serie
            // Series use series_id and cover, and films use stream_id and stream_icon; the other
            // keys are shared.
            return mapOf(
                (if (serie) "series_id" else "stream_id") to titolo.id,
                "name" to titolo.nome,
                (if (serie) "cover" else "stream_icon") to titolo.locandina,
                "category_id" to titolo.categoryId,
                "container_extension" to titolo.extension,
                "rating" to titolo.voto,
            )
        }
    }
}












/** Il valore come testo: stringhe, interi, numeri e booleani; null per il resto */
private fun Any?.scalare(): String? = when (this) {
    null -> null
    is String -> this
    is Int, is Long -> toString()
    is Number -> {
        val d = toDouble()
        // Whole values print without ".0": 3.0 gives "3" and 2.5 stays "2.5". At 1E15 and above
        // the value keeps its double form, where a Long conversion could lose exactness.
        if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
    }
    is Boolean -> toString()
    else -> null
}

/** L'applicazione in esecuzione. */
val app: Applicazione get() = Applicazione.app

/** Un avviso all'utente; si può chiamare da qualunque thread. */
fun suAvviso(testo: String) {
    Handler(Looper.getMainLooper()).post { Toast.makeText(app, testo, Toast.LENGTH_LONG).show() }
}

/** Il contenuto da aprire nel player: un titolo, una registrazione o un file scaricato. */
internal class PlayerAperto(val richiesta: RichiestaVod?, val archivio: RichiestaArchivio?, val tipo: Int)
