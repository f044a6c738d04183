package top.comunicazione.player.android

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.MenuHostHelper
import androidx.work.Configuration
import java.io.File
import java.io.StringReader
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import top.comunicazione.player.Gradiente
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.Attivazione
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.CatenaAvvio
import top.comunicazione.player.core.Config
import top.comunicazione.player.core.Domini
import top.comunicazione.player.core.GeneriStato
import top.comunicazione.player.core.Identita
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Modalita
import top.comunicazione.player.core.Navigazione
import top.comunicazione.player.core.PermessoInstallazione
import top.comunicazione.player.core.PiuCercatiStato
import top.comunicazione.player.core.PrivacyStato
import top.comunicazione.player.core.RigheServerStato
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.StileModerno
import top.comunicazione.player.core.StileProfilo
import top.comunicazione.player.core.Telemetria
import top.comunicazione.player.core.Vita
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.XxxCatalogo

open class Applicazione : Application(), Configuration.Provider {

    val scope = MainScope()

    val orologio = Xui()

    var touch by mutableStateOf(false)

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
        apriGenereTmdb = { genere -> apriGenere(genere) }
        apriSquadra = { squadra -> mostraSquadra(squadra) }
        memoria = MenuHostHelper(19, getSharedPreferences("impostazioni", Context.MODE_PRIVATE))
        Rw.migra(memoria)
        // Passed as lambdas because identita is assigned only further down; reading it eagerly
        // here would come too early.
        privacy = PrivacyStato(memoria, orologio, { versione }, { identita }, { inviaConsensi() })
        rileggiPrivacy()
        reteUnica =
            ReteUnica().also {
                it.dentro =
                    Gradiente(
                        "$UA/0.1.151 (${Build.MODEL}; Android ${Build.VERSION.RELEASE})",
                        19,
                        { evento -> segnalaRete(evento) },
                    )
            }
        Locandine.userAgent = "$UA/0.1.151 (${Build.MODEL}; Android ${Build.VERSION.RELEASE})"
        domini = Domini(http, memoria, orologio, catenaDelBrand(), { })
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
                { profiloCorrente() },
                { touch },
            )
        telemetria.leggiDurevoli = { caricaDurevoli() }
        telemetria.salvaDurevoli = { valori -> conservaDurevoli(valori) }
        // Same deferred read of identita.
        val avvio = CatenaAvvio(http, memoria, orologio, catenaDelBrand(), { identita })
        telemetria.parametriCf1 = avvio::perDeviceState
        config = Config(domini, memoria, orologio, { diretta(it) }, { }, avvio)
        attivazione = Attivazione(domini, orologio)
        archivio =
            MatcherMatchResult().also {
                it.matcher = memoria
                it.input = { playlist -> salvaArchivio(playlist) }
                it.groupValues_ = { }
            }
        permesso = PermessoInstallazione(memoria)
        val accesso = Accesso(http, archivio, { dominioCorrente() }, { accessoRiuscito() }, { accessoScaduto() })
        accesso.dns464 = Gradiente(memoria, 20, "dns464_")
        accesso.gareFallite = Gradiente(memoria, 20, "dnsgara_")
        accesso.suDnsBloccati = { dnsBloccati() }
        this.accesso = accesso
        catalogo =
            Catalogo(
                DepositoFile(File(cacheDir, "catalogo"), 1),
                http,
                memoria,
                { profiloCorrente() },
                { catalogoAggiornato() },
                { sezioniVisibili() },
                { completo -> castCompleto(completo) },
            )
        xxxCatalogo =
            XxxCatalogo(
                http,
                { xxxAbilitato() },
                { xxxSbloccato() },
            )
        sonda = Sonda(this)
        Locandine.suSonda = { dominio -> sondaLocandine(dominio) }
        aggiornatore = Aggiornatore(this)
        domini.suNessunDominio = { nessunDominio() }
        navigazione =
            Navigazione(
                { dominioCorrente() },
                { profiloCorrente() },
                { profili() },
            )
        navigazione.decisione = { decidiIngresso() }
        navigazione.primoProfilo = { creaPrimoProfilo() }
        navigazione.creazioneAutomatica = { creaProfiloAutomatico() }
        navigazione.suIngresso = { profilo -> entra(profilo) }
        navigazione.suUscita = { esci() }
        modalita = Gradiente(memoria, 23, { System.currentTimeMillis() })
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
                    runBlocking { salvaExtra(attivo, migrata) }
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
            val colori = modalita.colori as MenuHostHelper
            // The start time is written only once: later launches find it and keep the first
            // value.
            if (colori.get("modalita_inizio") == null) {
                @Suppress("UNCHECKED_CAST")
                val adesso = (modalita.posizioni as () -> Number)()
                colori.set("modalita_inizio", adesso.toLong().toString())
            }
        }
        // Depends on modalita, which is created above.
        touch = modalitaCorrente() == Modalita.TOUCH
        telemetria.suBlocco = { motivo -> blocca(motivo) }
        telemetria.utenteInUso = { profiloCorrente() }
        // Downloads are resumed only when their index exists, on the IO dispatcher so the main
        // thread is not held.
        if (File(filesDir, "scaricati/indice.json").exists()) {
            scope.launch(Dispatchers.IO) {
                riprendiScaricati()
            }
        }
        pulizia.chiedi()
        telemetria.suPosta = { leggiPosta() }
        telemetria.suVersioneDati = { versioneDati -> aggiornaDati(versioneDati) }
        vetrine =
            MatcherMatchResult().also {
                it.matcher = memoria
                it.input = { salvaVetrine() }
                // The initial value comes from the stored JSON, so the last known showcases appear
                // before the loop refreshes them.
                it.groupValues_ = mutableStateOf(Xui.leggi(memoria.get("vetrine_json")))
            }
        telemetria.suVetrine = { dati -> aggiornaVetrine(dati) }
        generi = GeneriStato(memoria, { profiloCorrente() }, { caricaGeneri() })
        telemetria.suGeneri = { dati -> aggiornaGeneri(dati) }
        telemetria.suGraficaCategorie = { dati -> aggiornaGraficaCategorie(dati) }
        righeServer = RigheServerStato(generi, { profiloCorrente() }, { caricaRigheServer() })
        telemetria.suAttori = { dati -> aggiornaAttori(dati) }
        telemetria.suSquadre = { dati -> aggiornaSquadre(dati) }
        telemetria.suSquadreCampionati = { dati -> aggiornaSquadreCampionati(dati) }
        piuCercati = PiuCercatiStato(memoria, { caricaPiuCercati() }, { salvaPiuCercati() })
        telemetria.suPiuCercati = { dati -> aggiornaPiuCercati(dati) }
        telemetria.suCorrelati = { dati -> aggiornaCorrelati(dati) }
        telemetria.suVersioniCache = { dati -> aggiornaVersioniCache(dati) }
        telemetria.suPrivacyLista = { attuale -> aggiornaPrivacyLista(attuale) }

        crash = Gradiente(DepositoFile(File(filesDir, "crash.json"), 0), orologio)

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
                build = "0.1.151",
            )
        // The file is overwritten only after its previous content was read above, so swapping the
        // order would lose how the last session ended.
        depositoVita.scrivi(Vod.serializza(statoVita))

        // Installed only after crash and statoVita exist.
        Thread.setDefaultUncaughtExceptionHandler { thread, errore -> registraCrash(thread, errore) }

        scope.launch { giroConfig() }
        mpdElencoSeVecchio()
        scope.launch { giroTelemetria() }
        // Until here the callback set on archivio does nothing, so playlist changes made during
        // setup trigger no reaction.
        archivio.groupValues_ = { playlist -> suPlaylistCambiata(playlist) }
        scope.launch { giroCatalogo() }
        scope.launch { giroAggiornamenti() }
        scope.launch { giroSonda() }
        scope.launch { giroVetrine() }
        scope.launch { giroGeneri() }
        scope.launch { giroPulizia() }
    }
}
