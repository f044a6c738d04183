package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException

/**
 * Stato condiviso di "più cercati": legge la classifica con cache del tag di versione (304)
 * e invia una scelta (statistica, non errore), una sola volta per coppia sezione/voce.
 * Rete e persistenza sono iniettate dal chiamante.
 */
class PiuCercatiStato(
    /** Persistenza chiave→valore. */
    val memoria: KeyValueStore,
    /** GET classifica: `etag` non-null solo se esiste già un elenco in cache. */
    val scarica: suspend (etag: String?) -> Risposta,
    /** POST scelta: recapita il corpo già composto. */
    val invia: suspend (payloadScelta: String) -> Unit,
) {
    /**
     * neverEqualPolicy makes every assignment notify observers, even when the new list equals the
     * old one. The initial value comes from the cache and may be null.
     */
    var elenco: PiuCercati.Elenco? by mutableStateOf(
        PiuCercati.leggi(memoria.get("piu_cercati_json")),
        neverEqualPolicy(),
    )
        private set

    /** Indica se l'elenco è già stato letto una volta. */
    @Volatile
    var lettoUnaVolta: Boolean = false

    /** Coppie "sezione|voce" già inviate; l'accesso passa per il lock sull'insieme stesso. */
    val mandate = HashSet<String>()

    /**
     * Aggiorna la classifica. Una lettura fallita o malformata non tocca cache né stato.
     * Ritorna `true` SOLO se la classifica è cambiata (200 valido). I 304 aggiornano solo il tag.
     */
    @Suppress("TooGenericExceptionCaught") // cancellation ri-lanciata: nessun catch generico la ingoia
    suspend fun leggi(versioneCorrente: String?, etagInvio: String?): Boolean {
        // A tag is sent only when a list is already held, so a 304 can never arrive with nothing
        // to show.
        val etag = etagInvio?.takeIf { elenco != null } // senza cache, mai un 304
        val risposta = try {
            scarica(etag)
        } catch (c: CancellationException) {
            // Cancellation is rethrown so it stops the coroutine instead of counting as a network
            // failure.
            throw c
        } catch (_: Exception) {
            return false // errore di rete: nulla cambia
        }
        if (risposta.status == 304) {
            // Invariato: si riallinea solo il tag.
            if (versioneCorrente != null) memoria.set("piu_cercati_v", versioneCorrente)
            return false
        }
        if (!risposta.ok) return false
        val nuovo = PiuCercati.leggi(risposta.body) ?: return false // malformata → fail-safe
        // The cache is overwritten only after the body parses, so a malformed reply never replaces
        // a good list.
        memoria.set("piu_cercati_json", risposta.body)
        // Versione vuota nella risposta → si tiene quella corrente.
        memoria.set("piu_cercati_v", nuovo.v.ifBlank { versioneCorrente.orEmpty() })
        elenco = nuovo
        return true
    }

    /**
     * Invia una scelta confermata, una sola volta per coppia sezione/voce.
     * Ritorna `true` se l'invio è stato tentato; gli errori di rete vengono ignorati (best-effort).
     */
    suspend fun scelta(codiceOEpisodio: String?, sezione: String, voce: String, dettaglio: String?, confermata: Boolean): Boolean {
        if (!confermata || codiceOEpisodio.isNullOrBlank() || voce.isBlank() || sezione !in PiuCercati.SEZIONI) return false
        // Il check-then-act sta DENTRO il lock.
        synchronized(mandate) { if (!mandate.add("$sezione|$voce")) return false }
        try {
            invia(PiuCercati.corpoScelta(codiceOEpisodio, sezione, voce, dettaglio))
        } catch (c: CancellationException) {
            throw c
        } catch (_: Exception) { /* best-effort */ }
        // Also true when invia threw.
        return true
    }
}
