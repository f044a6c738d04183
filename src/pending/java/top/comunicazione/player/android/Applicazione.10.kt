package top.comunicazione.player.android

import android.app.Application
import android.content.Intent
import android.os.Debug
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.MenuHostHelper
import androidx.work.Configuration
import java.io.StringReader
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.Gradiente
import top.comunicazione.player.core.DashClearKey
import top.comunicazione.player.core.Ingresso
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Modalita
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Risposta
import top.comunicazione.player.core.Scadenza
import top.comunicazione.player.core.SegnaliModalita
import top.comunicazione.player.core.Telemetria
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Voce
import top.comunicazione.player.core.apiUrlFor
import top.comunicazione.player.core.encodeURIComponent
import top.comunicazione.player.core.episodiDa
import top.comunicazione.player.core.mb
import top.comunicazione.player.core.richiedi
import top.comunicazione.player.core.urlAzione

class Applicazione : Application(), Configuration.Provider {
    lateinit var modalita: Gradiente
    lateinit var sonda: Sonda
    lateinit var telemetria: Telemetria

    /**
     * SupervisorJob keeps one failing launch from cancelling the other jobs in this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Signals are read again on every call, not cached.
     */
    val segnaliModalita: () -> SegnaliModalita = { SegnaliModalita.da(this) }

    private var touch by mutableStateOf(false)

    val mpdDalBackoffice = DashClearKey.DalBackoffice(this)

    private var datiListaStato by mutableIntStateOf(0)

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
            val risposta: Risposta = richiedi(http, url, 8_000L)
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
            val episodi: Map<*, *> = if (titolo.serie) episodiDa(json) else emptyMap<Any?, Any?>()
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
            if (corretta != null) (gradiente.colori as MenuHostHelper).set(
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

    /** Esito della prima lettura dei profili di una playlist. */
    enum class LetturaPrimo { VUOTA, CON_PROFILI, NON_LETTA }

    suspend fun letturaPrimoProfilo(playlist: Playlist): LetturaPrimo {
        // Versione aggiornata della playlist nell'archivio.
        fun voce(p: Playlist): Playlist = archivio.selezionata()?.takeIf { it.id == p.id } ?: p

        // Già letta e senza profili: niente da scaricare.
        if (Profili.letta(voce(playlist).extra) && Profili.senzaProfili(voce(playlist).extra)) return LetturaPrimo.VUOTA
        // Senza rete, al timeout o su errore la lettura resta non riuscita.
        val letturaOk = if (reteDisponibile()) {
            try {
                // The read gets at most 30 s; a timeout gives null, which becomes false.
                withTimeoutOrNull(30_000L) { letturaPrimoOk(playlist) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            } ?: false
        } else false
        // Bumped on success and failure alike, so observers of the list data always see a change
        // after a read attempt.
        setDatiLista(datiListaStato + 1)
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

    fun liveStato(): LiveStato {
        val stato = LiveStato(
            { archivio.selezionata() },
            { config },
            { http },
            { reteDisponibile() },
            { cosa: String -> azione("live", cosa) },
            { motivo: String -> listaScaduta(null, "live", motivo) },
        )
        // Canali già caricati, per categoria.
        val canali = ConcurrentHashMap<String, List<Any?>>()
        stato.caricaCanali = { categoria: String ->
            canali.getOrPut(categoria) { stato.leggiCanali(archivio.selezionata(), categoria) }
        }
        stato.suVuota = { azione("live", "lista vuota " + stato.categoria) }
        stato.formatoFlusso = { config.formatoFlusso() }
        stato.stileModerno = { config.stileModerno() }
        // Covers only the categories already loaded; empty when no playlist is selected.
        stato.tuttiICanali = { archivio.selezionata()?.let { canali.values.flatten() } ?: emptyList() }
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
        segnaVita { vita -> vita.memoria(dati, ebbe) }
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

    data class InfoTitolo(
        val trama: String?, val cast: String?, val genere: String?, val anno: String?,
        val durata: String?, val voto: String?, val trailer: String?,
        val episodi: Map<*, *>,   // serie: stagioni+episodi (vuoto per i film)
        val bg: String?,          // primo backdrop_path utilizzabile
    )
}
