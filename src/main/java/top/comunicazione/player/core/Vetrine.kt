package top.comunicazione.player.core

import androidx.compose.runtime.MutableState
import java.util.ArrayList
import kotlin.Pair

/**
 * Le vetrine del server (classifiche, recenti, etichette) e il loro aggiornamento per versione.
 * [matcher] è la memoria, [input] lo scaricamento (`suspend (String?) -> Any?`, con la versione
 * salvata o null), [groupValues_] lo stato con le classifiche lette.
 */
class Vetrine {

    @JvmField
    var matcher: Any? = null

    @JvmField
    var input: Any? = null

    @JvmField
    var groupValues_: Any? = null

    /**
     * Le classifiche del server per la schermata iniziale, con le [Etichette]
     * da mostrare sulle voci.
     */
    data class Classifiche(
        val v: String,
        val live: Classifica?,
        val film: Classifica?,
        val serie: Classifica?,
        val recentiFilm: Classifica?,
        val recentiSerie: Classifica?,
        /** Ultime stagioni nuove. */
        val stagioni: Classifica?,
        val etichette: Etichette,
        /** Rotaie dei sempre amati, film e serie; null se assenti. */
        val sempreAmatiFilm: Classifica?,
        val sempreAmatiSerie: Classifica?,
    )

    /** Una classifica: quando è stata calcolata + le voci dei titoli in testa. */
    data class Classifica(
        /** data del calcolo, null se assente. */
        val calcolata: String?,
        val voci: List<Voce>,
    )

    /** Una scheda in griglia: la voce aggregata della manopola aperta. */
    data class Voce(
        val rango: Int,
        val chiave: String,
        val nome: String,
        val icona: String?,
        val anno: Int?,
        val tmdb: Long?,
        val varianti: ArrayList<Variante>,
        val stagione: Int?,
        val voto10: Int?,
        val cinema: Boolean,
    )

    /**
     * Le etichette già travestite per la griglia: chi è dove, e che gradino.
     */
    data class Etichette(
        val recentiFilm: Set<String>,
        val recentiSerie: Set<String>,
        /** scheda → valore mostrato col gradino [Tipo.ORA_IN]. */
        val oraIn: Map<String, Any>,
        /** serie con nuova stagione. */
        val nuovaStagione: Set<String>,
        /** serie col nuovo episodio. */
        val nuovoEpisodio: Set<String>,
    ) {
        /**
         * Il gradino da mostrare sulla copertina, in ordine di priorità:
         *   nuovo episodio ▸ nuova stagione ▸ recente ▸ ora in (solo film).
         * null se nessuno.
         */
        fun di(id: String, eSerie: Boolean): Pair<Tipo, Any?>? {
            // Order matters: a series in both sets shows the new episode, and a film id in
            // recentiSerie never counts as recent.
            if (eSerie && id in nuovoEpisodio) return Tipo.NUOVO_EPISODIO to null
            if (eSerie && id in nuovaStagione) return Tipo.NUOVA_STAGIONE to null
            val recenti = if (eSerie) recentiSerie else recentiFilm
            if (id in recenti) return Tipo.RECENTE to null
            // Only films reach this check, and only this step carries a value: the one mapped to the
            // id.
            if (!eSerie && oraIn.containsKey(id)) return Tipo.ORA_IN to oraIn[id]
            return null
        }

        /** Il tipo di etichetta da mostrare su una voce. */
        enum class Tipo {
            /** Serie con un nuovo episodio. */
            NUOVO_EPISODIO,

            /** Serie con una nuova stagione. */
            NUOVA_STAGIONE,

            /** Film o serie aggiunti di recente. */
            RECENTE,

            /** Film con uno stato in [Etichette.oraIn]. */
            ORA_IN,
        }
    }

    /** Una voce scelta per una riga: la variante da aprire e la sua categoria (vedi [Xui.scegli]). */
    data class Scelta(val voce: Voce, val variante: Variante, val categoria: String)

    val classifiche: Vetrine.Classifiche?
        get() = (groupValues_ as MutableState<Vetrine.Classifiche?>).value

    /** Le classifiche lette dal server se mancano ancora (la scheda ne legge le etichette). */
    suspend fun caricaClassifiche(categoria: String?) {
        if (classifiche == null) versione((matcher as KeyValueStore).get("vetrine_v") ?: "0")
    }

    /**
     * Scarica le classifiche se la versione [v] è nuova. Vero solo se sono state
     * aggiornate.
     */
    suspend fun versione(v: String?): Boolean {
        // A null or blank version never triggers a download.
        if (v == null || v.isBlank()) return false
        val prefs = matcher as KeyValueStore
        val salvata = prefs.get("vetrine_v")
        // Skipped only when the version matches and classifiche are already loaded in memory.
        if (v == salvata && classifiche != null) return false
        val risposta = try {
            // The saved version is sent only if classifiche are loaded. Otherwise null asks for a
            // full download.
            val scarica = input as suspend (String?) -> Any?
            scarica(if (salvata == null || classifiche == null) null else salvata) as Risposta
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (_: Exception) {
            // Any other failure returns false and leaves the stored version untouched.
            return false
        }
        // 304: i dati salvati sono ancora validi
        if (risposta.status == 304) {
            // Only the version advances; the saved JSON and the in-memory classifiche stay as they
            // were.
            prefs.set("vetrine_v", v)
            return false
        }
        if (!risposta.ok) return false
        val body = risposta.body
        // An unparseable body returns false without storing the version, so the next call tries
        // again.
        val classifiche = Xui.leggi(body) ?: return false
        prefs.set("vetrine_json", body)
        // The version inside the payload wins over v when it is not blank.
        prefs.set("vetrine_v", if (!classifiche.v.isBlank()) classifiche.v else v)
        (groupValues_ as MutableState<Vetrine.Classifiche?>).value = classifiche
        return true
    }
}
