package top.comunicazione.player.android

import android.app.Application
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.MenuHostHelper
import androidx.work.Configuration
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.ProfiliIniziali
import top.comunicazione.player.core.ServerInfo
import top.comunicazione.player.core.SessioneXxx
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

open class Applicazione : Application(), Configuration.Provider {

    lateinit var accesso: Accesso

    lateinit var archivio: MatcherMatchResult

    /** Lista appena inserita i cui profili non sono ancora stati letti. */
    @Volatile
    var inAttesaDiLettura: String? = null

    @Volatile
    var inizialiInCorso: Boolean = false

    var modificaProfilo: ModificaProfilo? = null

    /** La scelta del profilo è già stata proposta una volta. */
    var sceltaProposta: Boolean = false

    /** Errori del player già segnalati, per non ripeterli. */
    val erroriPlayerSegnalati = MenuHostHelper(21)

    var datiListaStato by mutableIntStateOf(0)

    val sessioneXxx by lazy { SessioneXxx(this) }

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
            // still falls through to the re-read of the list below.
            withTimeoutOrNull(30000L) {
                accesso.accediSalvata(inserita)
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
        archivio.aggiorna(playlist.playlistName) { Profili.sceltaUnica(it) }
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
        setDatiLista(datiListaStato + 1)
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
        @Suppress("UNCHECKED_CAST")
        if (!(erroriPlayerSegnalati.mMenuProviders as MutableSet<String>).add(chiave)) {
            return
        }
        val ambiente = ErrorePlayer.Ambiente(Build.VERSION.SDK_INT, getModello(), Build.VERSION.RELEASE ?: "")
        val modo = if (!privacy.abilitata) "off" else if (privacy.direttaPerLista) "diretta" else "on"
        // If the caller's builder throws, only esito and codice are sent.
        val valori = try {
            dati(ambiente, modo, privacy.instradato?.id)
        } catch (e: Exception) {
            mapOf("esito" to esito, "codice" to codice)
        }
        telemetria.track(evento, valori)
    }
}
