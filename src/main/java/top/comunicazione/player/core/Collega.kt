/*
 * Drives the flow that links this TV to a list by a code, and keeps Compose state that the UI
 * observes. imposta normalizes the entered code and moves to CARICO. carica then fetches the
 * preview through ReteCollega and moves to CONFERMA. conferma sends the confirmation and ends in
 * FATTO. Any thrown request, non-ok response or unexpected body goes through male, which builds an
 * error message from the status and the JSON codice, limite and riprova_s fields, then sets
 * ERRORE.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.StringReader

/**
 * Collega questa TV a una lista tramite un codice: prima l'anteprima
 * (brand, etichetta, scadenza, dispositivi usati sulla lista), poi la
 * conferma. Le risposte di errore del backend diventano messaggi da mostrare.
 */
class Collega(private val rete: ReteCollega) {

    enum class Fase { CODICE, CARICO, CONFERMA, INVIO, FATTO, ERRORE }

    /**
     * Every public property is Compose state, so each assignment below recomposes whatever reads
     * it; the phase starts at CODICE.
     */
    var fase by mutableStateOf(Fase.CODICE)
    var codice by mutableStateOf<String?>(null)
        private set
    var anteprima by mutableStateOf<Anteprima?>(null)
        private set
    var errore by mutableStateOf<String?>(null)
        private set
    var riscrivi by mutableStateOf(false)
        private set

    /** Vero se, secondo la risposta della conferma, la lista era già presente. */
    var giaPresente by mutableStateOf(false)
        private set

    class Anteprima(
        val etichetta: String,
        val brand: String,
        val did: String,
        val scadeS: Int,
        val giaSullaTv: Boolean,
        val usati: Int?,
        val limite: Int?,
        val libero: Boolean,
    )

    /** Carica l'anteprima del codice impostato prima di mostrare la conferma. */
    suspend fun carica(trovato: String?) {
        /**
         * Without a code set by imposta, this returns and leaves phase and state unchanged.
         */
        val cod = codice ?: return
        fase = Fase.CARICO
        val r = try {
            rete.anteprima(cod, trovato)
        } catch (e: Exception) {
            // Status 0 marks a request that threw, and male reports it as no connection.
            male(null, 0); return
        }
        if (!r.ok) { male(r.body, r.status); return }
        /**
         * An empty or unparsable body gives null, so the dispositivo check below sends it to male
         * with the ok status, which falls to the generic failure message.
         */
        val o = try { Json.Lettore(StringReader(r.body ?: "")).valore() as? Map<*, *> }
                catch (e: Exception) { null }
        val lista = o?.get("dispositivo") as? Map<*, *> ?: run { male(r.body, r.status); return }
        val lim = o?.get("lista") as? Map<*, *>
        /**
         * Missing fields default to empty text or 0, usati and limite stay null when absent, and
         * libero is true unless a lista object holds libero exactly false.
         */
        anteprima = Anteprima(
            etichetta = lista["etichetta"] as? String ?: "",
            brand = lista["brand"] as? String ?: "",
            did = lista["did"] as? String ?: "",
            scadeS = (o?.get("scade_s") as? Number)?.toInt() ?: 0,
            giaSullaTv = lim?.get("gia_sulla_tv") == true,
            usati = (lim?.get("usati") as? Number)?.toInt(),
            limite = (lim?.get("limite") as? Number)?.toInt(),
            libero = lim == null || lim["libero"] != false,
        )
        fase = Fase.CONFERMA
    }

    /** Invia la conferma del codice impostato. Vero se la lista è stata collegata. */
    suspend fun conferma(did: String?, code: String?, versione: Int?): Boolean {
        // Returns false without touching state when no code has been set.
        val cod = codice ?: return false
        fase = Fase.INVIO
        val r = try {
            rete.conferma(cod, did, code, versione)
        } catch (e: Exception) {
            male(null, 0); return false
        }
        if (!r.ok) { male(r.body, r.status); return false }
        val o = try { Json.Lettore(StringReader(r.body ?: "")).valore() as? Map<*, *> }
                catch (e: Exception) { null }
        // Only esito equal to collegata counts as success, and any other ok body goes to male and
        // shows the generic failure message.
        if (o?.get("esito") == "collegata") {
            giaPresente = o["gia_presente"] == true
            fase = Fase.FATTO
            return true
        }
        male(r.body, r.status)
        return false
    }

    /** Imposta il codice normalizzato; se non è valido si torna a chiederlo. */
    fun imposta(riprova: String?) {
        val cod = Vod.normalizza(riprova)
        if (cod != null) {
            // A valid code clears the earlier error and preview and enters CARICO, so carica is
            // expected to run next.
            codice = cod; errore = null; riscrivi = false; anteprima = null; fase = Fase.CARICO
        } else {
            codice = null
            // Null or blank input asks again without error text, while anything else that fails
            // normalization shows the invalid-code message.
            errore = if (riprova.isNullOrBlank()) null else "Codice non valido: controlla e riscrivilo"
            riscrivi = true
            fase = Fase.CODICE
        }
    }

    fun male(body: String?, status: Int) {
        val o = try { Json.Lettore(StringReader(body ?: "")).valore() as? Map<*, *> } catch (e: Exception) { null }
        val cod = o?.get("codice") as? String
        val limite = (o?.get("limite") as? Number)?.toInt()
        val attesa = (o?.get("riprova_s") as? Number)?.toInt()
        errore = when {
            status == 404 -> "Codice non valido: controlla e riscrivilo"
            status == 410 -> "Codice scaduto o già usato. Sulla TV c'è già un QR nuovo: inquadralo"
            // A missing limite is printed as 0.
            status == 409 && cod == "limite_dispositivi" -> "Questa lista è già su {m} dispositivi: toglila da uno per collegare questa TV".replace("{m}", "${limite ?: 0}")
            status == 409 && cod == "stesso_dispositivo" -> "Il codice è di questo stesso dispositivo"
            status == 409 && cod == "tv_bloccata" -> "Questa TV è bloccata"
            status == 409 && cod == "lancio_in_corso" -> "Questa TV sta già ricevendo una lista dal rivenditore"
            status == 403 && cod == "lista_non_presente" -> "Questa lista non è su questo dispositivo"
            status == 429 && attesa != null && attesa > 0 -> {
                // secondi arrotondati per eccesso a minuti, dall'ora in su a ore
                val minuti = (attesa + 59) / 60
                val tempo = if (minuti < 60) {
                    if (minuti == 1) "1 minuto" else "{n} minuti".replace("{n}", minuti.toString())
                } else {
                    val ore = (minuti + 59) / 60
                    if (ore == 1) "1 ora" else "{n} ore".replace("{n}", ore.toString())
                }
                "Troppi tentativi: riprova fra {t}".replace("{t}", tempo)
            }
            // A 429 without a positive riprova_s falls back to a fixed wait text.
            status == 429 -> "Troppi tentativi: riprova fra 15 minuti"
            status == 0 -> "Nessuna connessione: riprova"
            else -> "Collegamento non riuscito: riprova"
        }
        // Only a 404 asks the user to rewrite the code, and every other status resets riscrivi to
        // false.
        riscrivi = status == 404
        fase = Fase.ERRORE
    }
}
