package top.comunicazione.player.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.work.Configuration
import androidx.work.impl.model.WorkNameDao_Impl
import java.io.StringReader
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Collega
import top.comunicazione.player.core.Domini
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.PrivacyStato
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.RichiestaArchivio
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Xui

class Applicazione : Application(), Configuration.Provider {
    lateinit var domini: Domini

    @Volatile
    private var inAttesaDiLettura: String? = null

    @Volatile
    var canaleDaAprire: Canale? = null

    @Volatile
    var collegaInAttesa: String? = null

    var collega: Collega? = null
    var modificaProfilo: ModificaProfilo? = null
    var playerAperto: WorkNameDao_Impl? = null
    var trailerId: String? = null
    lateinit var privacy: PrivacyStato

    private suspend fun inviaStatoPrivacy(stato: LinkedHashMap<String, Any?>) {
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
    private suspend fun leggiUserInfo(attesa: Long): Pair<Any?, String> {
        val url = Xui.apiUrlFor(archivio.selezionata(), config.allDns())
        // With no API address no request is made.
        if (url.isEmpty()) return Pair(null, "diretta")
        val indirizzo = privacy.wrap(url)
        // The route is "nodo" only when wrap changed the address.
        val via = if (indirizzo != url) "nodo" else "diretta"
        val info = withContext(Dispatchers.IO) { Xui.userInfo(indirizzo, attesa) }
        return Pair(info, via)
    }

    private fun fermo(lettura: String?, messaggio: String, motivo: String) {
        azione("profili", "iniziali: $motivo")
        suAvviso(messaggio)
        inAttesaDiLettura = lettura
    }

    private fun sulCodice(): Boolean = navigazione.corrente == Pagina.CODICE

    private fun voce(nome: String): Playlist? = archivio.lista().firstOrNull { it.playlistName == nome }

    // La versione aggiornata della lista in archivio, se c'è.
    private fun voce(playlist: Playlist): Playlist =
        archivio.lista().firstOrNull { it.playlistName == playlist.playlistName } ?: playlist

    fun apriPlayer(vod: RichiestaVod) {
        conPinXxxTitolo(vod.titolo) {
            playerAperto = WorkNameDao_Impl(vod, null, 0)
            navigazione.vai(Pagina.PLAYER, false)
        }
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

    fun apriRegistrazione(archivio: RichiestaArchivio) {
        // With the external player setting on, recordings never open in the internal player.
        if (this.archivio.playerEsterno()) {
            apriEsterno(archivio.url)
            return
        }
        playerAperto = WorkNameDao_Impl(null, archivio, 1)
        navigazione.vai(Pagina.PLAYER, false)
    }

    fun apriScheda(t: Titolo) {
        // Both paths run only after the PIN check. With fermoPlayer set, the preview continues;
        // otherwise the detail page is set.
        conPinXxxTitolo(t) { fermoPlayer?.let { continuaDopoAntepeprima(t, it) } ?: { schedaDi = t }() }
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
        // The header is taken inside a lambda, so it is read when Collega calls it, not once here.
        val nuovo = Collega { segretoHeader() }
        collega = nuovo
        if (codice != null) nuovo.imposta(codice)
        navigazione.vai(Pagina.COLLEGA, false)
    }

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
            domini.fetch(u, method = "GET", headers = segretoHeader(), ignoreErrorStatus = setOf(403, 404))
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
                privacy.applica(dati as? Map<String, Any?>)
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

    companion object {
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
    }
}
