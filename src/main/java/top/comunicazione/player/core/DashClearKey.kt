package top.comunicazione.player.core

import android.util.Base64
import androidx.media3.common.C
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import org.json.JSONObject

/**
 * Dirette DASH con chiavi ClearKey date dal backoffice: l'elenco dei canali che ne hanno una e,
 * per ciascuno, l'indirizzo dell'MPD con le chiavi.
 */
object DashClearKey {

    /** Una chiave ClearKey: identificativo e valore (16 byte ciascuno). */
    class Chiave(val kid: ByteArray, val k: ByteArray)

    /** La sorgente DASH di un canale. */
    class Voce(val mpd: String, val chiavi: List<Chiave>) {
        /** La licenza ClearKey (un JSON Web Key Set) che il player legge in locale. */
        fun licenza(): ByteArray =
            ("{\"keys\":[" + chiavi.joinToString(",") { GuidaLambda(14)(it) as String } + "],\"type\":\"temporary\"}").toByteArray()

        fun drm(): DrmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(LocalMediaDrmCallback(licenza()))
    }

    fun base64Url(b: ByteArray): String = Base64.encodeToString(b, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    private fun esa(s: String): ByteArray = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /**
     * L'elenco e le sorgenti dal backoffice (`_bo/mpd/elenco`, `_bo/mpd/canale/<id>`), chiesti solo
     * a dispositivo registrato; l'elenco si rilegge dopo 10 minuti.
     */
    class DalBackoffice(
        private val orologio: Orologio,
        private val chiedi: suspend (String, Map<String, String>) -> Pair<Int, String?>?,
        private val registrata: () -> Boolean,
    ) {
        @Volatile private var elenco: Set<String> = emptySet()
        @Volatile private var lettoA = 0L

        fun inElenco(id: String) = id in elenco

        fun daRileggere() = registrata() && orologio.nowMillis() - lettoA > 600_000L

        suspend fun rileggi() = aggiornaElenco()

        suspend fun aggiornaElenco() {
            val (codice, corpo) = chiedi("elenco", emptyMap()) ?: return
            if (codice != 200 || corpo == null) return
            val canali = JSONObject(corpo).optJSONArray("canali") ?: return
            elenco = (0 until canali.length()).map { canali.getString(it) }.toSet()
            lettoA = orologio.nowMillis()
        }

        suspend fun sorgente(id: String): Voce? {
            val (codice, corpo) = chiedi("canale/$id", emptyMap()) ?: return null
            if (codice != 200 || corpo == null) return null
            val j = JSONObject(corpo)
            val chiavi = j.optJSONArray("chiavi") ?: return null
            return Voce(j.getString("mpd"), (0 until chiavi.length()).map {
                val c = chiavi.getJSONObject(it)
                Chiave(esa(c.getString("kid")), esa(c.getString("k")))
            })
        }
    }
}
