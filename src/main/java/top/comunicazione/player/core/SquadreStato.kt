package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import top.comunicazione.player.core.Squadre.Squadra

/** Lettura delle squadre (o dei campionati) dal backend, con l'ETag salvato o null. */
typealias ScaricaSquadre = suspend (etag: String?) -> Risposta
typealias ScaricaCampionati = suspend (etag: String?) -> Risposta
/** La pagina di una squadra, e la stessa con [giorni] di registrazioni passate. */
typealias ScaricaPaginaSquadre = suspend (nome: String?) -> Risposta
typealias ScaricaPaginaGiorni = suspend (nome: String?, giorni: Int) -> Risposta

/**
 * Stato delle squadre e dei campionati: parte da quanto c'è in memoria e si
 * aggiorna con le letture passate al costruttore.
 */
class SquadreStato(
    private val memoria: KeyValueStore,
    private val scarica: ScaricaSquadre,
    private val scaricaPagina: ScaricaPaginaSquadre,
    private val scaricaPaginaGiorni: ScaricaPaginaGiorni,
    private val scaricaCampionati: ScaricaCampionati,
) {
    /**
     * neverEqualPolicy makes every assignment notify readers, even when the new value equals the
     * old one.
     */
    var elenco by mutableStateOf(daMemoria(memoria), neverEqualPolicy())
        private set
    var campionati by mutableStateOf(campionatiDaMemoria(memoria), neverEqualPolicy())
        private set

    val squadre: List<Squadra> get() = elenco?.squadre ?: emptyList()

    @Volatile var chiesto = false
    @Volatile var inVolo = false
    // `chiestoCampionati` fa partire una sola volta la lettura dei campionati
    // quando non arriva nessuna versione.
    @Volatile private var chiestoCampionati = false
    @Volatile private var inVoloCampionati = false
    private val lucchettoCampionati = Mutex()
    @Volatile private var lettureCampionati = 0

    suspend fun aggiorna() {
        inVolo = true
        try {
            // A null result leaves the current list in place.
            aggiorna(memoria, scarica)?.let { elenco = it }
        } finally {
            inVolo = false
        }
    }

    suspend fun aggiornaCampionati() {
        // The mutex keeps championship reads from overlapping.
        lucchettoCampionati.withLock { aggiornaSottoLucchetto() }
    }

    private suspend fun aggiornaSottoLucchetto() {
        inVoloCampionati = true
        lettureCampionati++
        try {
            aggiornaCampionati(memoria, scaricaCampionati)
                ?.let { campionati = it }
        } finally {
            inVoloCampionati = false
        }
    }

    suspend fun assicuraCampionati() {
        // Fast path without the lock once championships are loaded.
        if (campionati != null) return
        lucchettoCampionati.withLock {
            // Checked again under the lock. Any earlier read counts, even one that returned null,
            // so this path starts at most one read.
            if (campionati != null || lettureCampionati != 0) return@withLock
            aggiornaSottoLucchetto()
        }
    }

    /** Una pagina di squadre. Nulla se la risposta non è ok o la lettura
     * fallisce; la cancellazione si propaga. */
    suspend fun pagina(nome: String?, giorni: Int?): Squadre.Pagina? =
        try {
            val risposta = if (giorni != null) scaricaPaginaGiorni(nome, giorni)
                else scaricaPagina(nome)
            if (risposta.ok) leggiPagina(risposta.body) else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }

    /** Chiede le squadre solo se la versione indicata è diversa da quella già
     * in memoria e non c'è già un aggiornamento in corso. */
    suspend fun versione(indicata: String?): Boolean {
        if (indicata.isNullOrBlank() || indicata == elenco?.v) return false
        // While a read is running this returns false at once instead of waiting for it.
        if (inVolo) return false
        aggiorna()
        return true
    }

    suspend fun versioneCampionati(indicata: String?): Boolean {
        if (inVoloCampionati) return false
        if (indicata.isNullOrBlank()) {
            // With no version given, a read starts only if nothing is loaded and none was
            // requested before.
            if (campionati != null || chiestoCampionati) return false
            chiestoCampionati = true
            aggiornaCampionati()
            return true
        }
        if (indicata == campionati?.v) return false
        aggiornaCampionati()
        return true
    }

    companion object {
        private fun testo(v: Any?): String? = Xui.stringa(v)?.ifBlank { null }
        private fun lista(v: Any?): List<Map<String, Any?>> = Xui.arr(v).orEmpty().mapNotNull { Xui.obj(it) }

        private fun campionato(m: Map<String, Any?>): Squadre.Campionato =
            Squadre.Campionato(testo(m["comp"]).orEmpty(), testo(m["nome"]).orEmpty(), lista(m["squadre"]).map { squadra(it) })

        private fun squadra(m: Map<String, Any?>): Squadra =
            Squadra(testo(m["id"]).orEmpty(), testo(m["nome"]).orEmpty(), lista(m["comp"]).map { campionato(it) },
                testo(m["cerchio"]), testo(m["sfondo"]))

        private fun partita(m: Map<String, Any?>): Squadre.Partita = Squadre.Partita(
            testo(m["chiave"]), testo(m["t"]).orEmpty(), testo(m["comp"]), testo(m["st"]), testo(m["i"]), testo(m["f"]),
            testo(m["d"]), Xui.arr(m["canali"]).orEmpty().mapNotNull { Xui.stringa(it) }, lista(m["varianti"]).map { partita(it) })

        private fun elencoDa(corpo: String?): Squadre.Elenco? = try {
            Xui.obj(Xui.parse(corpo))?.let { m -> Squadre.Elenco(testo(m["v"]).orEmpty(), lista(m["squadre"]).map { squadra(it) }) }
        } catch (_: Exception) { null }

        private fun campionatiDa(corpo: String?): Squadre.Campionati? = try {
            Xui.obj(Xui.parse(corpo))?.let { m -> Squadre.Campionati(testo(m["v"]).orEmpty(), lista(m["campionati"]).map { campionato(it) }) }
        } catch (_: Exception) { null }

        /** La pagina di una squadra: dirette, prossime e registrazioni. */
        fun leggiPagina(corpo: String?): Squadre.Pagina? = try {
            Xui.obj(Xui.parse(corpo))?.let { m ->
                Squadre.Pagina(testo(m["v"]).orEmpty(), testo(m["id"]).orEmpty(), testo(m["nome"]).orEmpty(), testo(m["adesso"]),
                    lista(m["diretta"]).map { partita(it) }, lista(m["prossimamente"]).map { partita(it) },
                    lista(m["registrazioni"]).map { r ->
                        Squadre.Registrazione(testo(r["id"]).orEmpty(), testo(r["t"]).orEmpty(), testo(r["comp"]), testo(r["i"]),
                            testo(r["f"]), testo(r["durataS"])?.toDoubleOrNull()?.toInt(), testo(r["url"]).orEmpty(),
                            testo(r["scade"]), testo(r["img"]))
                    })
            }
        } catch (_: Exception) { null }

        /** Le squadre salvate in memoria ("squadre"), se ci sono. */
        fun daMemoria(memoria: KeyValueStore): Squadre.Elenco? = elencoDa(memoria.get("squadre"))

        fun campionatiDaMemoria(memoria: KeyValueStore): Squadre.Campionati? = campionatiDa(memoria.get("squadre_campionati"))

        /**
         * Rilegge [chiave] con l'ETag salvato: un 200 leggibile si salva (corpo ed ETag) e torna
         * letto; 304, altri stati e corpi illeggibili danno null.
         */
        private suspend fun <T> rileggi(memoria: KeyValueStore, chiave: String, scarica: suspend (String?) -> Risposta, leggi: (String?) -> T?): T? {
            val r = scarica(memoria.get(chiave + "_etag"))
            if (r.status != 200) return null
            val letto = leggi(r.body) ?: return null
            memoria.set(chiave, r.body)
            r.header("ETag")?.let { memoria.set(chiave + "_etag", it) }
            return letto
        }

        suspend fun aggiorna(memoria: KeyValueStore, scarica: ScaricaSquadre): Squadre.Elenco? =
            rileggi(memoria, "squadre", scarica) { elencoDa(it) }

        suspend fun aggiornaCampionati(memoria: KeyValueStore, scarica: ScaricaCampionati): Squadre.Campionati? =
            rileggi(memoria, "squadre_campionati", scarica) { campionatiDa(it) }
    }
}
