package top.comunicazione.player.android

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.work.Configuration
import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.text.MatcherMatchResult
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Config
import top.comunicazione.player.core.NomeCanale
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.PlayerEsterno
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.ProfiliIniziali
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.StileModerno
import top.comunicazione.player.core.StileProfilo
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

class Applicazione : Application(), Configuration.Provider {

    @Volatile
    var inPrimoPiano: Boolean = false

    lateinit var archivio: MatcherMatchResult

    lateinit var config: Config

    lateinit var accesso: Accesso

    lateinit var stileModerno: StileModerno

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    var touch by mutableStateOf(false)

    /** Id delle categorie live riconosciute come eventi (vedi [ricordaCategorie]). */
    @Volatile
    var categorieEventiLive: Set<String> = emptySet()

    val profiliInizialiTesto: () -> String? = { null }

    /** Scelta di privacy, osservabile. */
    var privacyScelta by mutableStateOf(false)

    var sapute by mutableStateOf(Sapute(emptyMap(), emptySet()))

    val saputeLock = Any()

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
                scope.launch { accesso.gara() }
                return
            }
        }
        scope.launch { rileggiAccount() }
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
            getModello(),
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

    data class Sapute(val adulte: Map<String, Set<String>>, val sezioni: Set<String>)
}
