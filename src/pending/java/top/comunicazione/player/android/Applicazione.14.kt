package top.comunicazione.player.android

import android.app.Application
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.MenuHostHelper
import androidx.work.Configuration
import coil.Coil
import com.google.common.base.`Splitter$1`
import kotlin.math.abs
import kotlin.math.floor
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.core.ArchivioTabelle
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.DashClearKey
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.Telemetria
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UscitaAudio
import top.comunicazione.player.core.Xui

open class Applicazione : Application(), Configuration.Provider {

    lateinit var archivio: MatcherMatchResult
    lateinit var catalogo: Catalogo
    lateinit var telemetria: Telemetria
    /**
     * Initialised on first access, so archivio must already be set by then.
     */
    val tabelleArchivio: ArchivioTabelle by lazy {
        ArchivioTabelle(archivio = archivio)
    }
    val correlatiModerno: CorrelatiModerno by lazy { CorrelatiModerno() }
    val indici = HashMap<Any?, Any?>()
    private var datiListaStato by mutableIntStateOf(0)

    val mpdDalBackoffice = DashClearKey.DalBackoffice()

    /**
     * Cerca l'MPD della riga solo se è in elenco; l'attesa dura al massimo 3 secondi,
     * altrimenti null.
     */
    suspend fun sorgenteMpd(matchId: String): DashClearKey.Voce? {
        if (!mpdDalBackoffice.inElenco(matchId)) return null
        // The work runs in the application scope, so its lifetime does not follow the caller's. A
        // failure inside it is rethrown by await.
        val lavoro = scope.async { sorgenteMpdLavoro(mpdDalBackoffice, matchId) }
        return try {
            withTimeoutOrNull(3_000) { lavoro.await() }
        } finally {
            // il timeout dell'attesa non cancella il lavoro: lo si ferma qui
            if (lavoro.isActive) lavoro.cancel()
        }
    }

    /**
     * With SupervisorJob, one failed child does not cancel the other coroutines in this scope.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // ogni chiave viene segnalata alla telemetria una sola volta
    val usciteAudio = `Splitter$1`(17)

    fun uscitaAudio(regola: String, chiaveProva: String, prove: () -> UscitaAudio.Dati) {
        // Any error, including one thrown by prove, is swallowed, so reporting never disturbs the
        // caller; prove runs only on a key's first report.
        try {
            if (usciteAudio.primaVolta(chiaveProva)) {
                val modello = getModello()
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
        withContext(Dispatchers.IO) { schedeDiskCache.svuota(fatto) { fatto = false } }
        return fatto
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
        // data; any other result, including an exception, returns SERVER with nothing local
        // touched.
        if (!(esito.startsWith("azzerata") || esito == "solo locale")) return Svuotata.SERVER
        // The counter is bumped before anything else is cleared, so it changes even if clearing
        // the memory later reports a failure.
        setDatiLista(datiListaStato + 1)
        (archivio.matcher as MenuHostHelper).remove("generalSettings")
        return if (svuotaMemoria()) Svuotata.FATTO else Svuotata.MEMORIA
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
        archivio.aggiorna(profiloId) { profilo -> profilo.copy(segnoIniziali = false) }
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
