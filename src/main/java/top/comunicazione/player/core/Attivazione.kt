package top.comunicazione.player.core

import java.io.StringReader
import kotlin.math.max
import top.comunicazione.player.android.PlaylistsPerAttivazione

/**
 * Attivazione da remoto: la pipeline che prende la consegna
 * username+password e la trasforma in accesso.
 *
 * Canale: GET `{path}_bo/attivazione?did=…` (+ header `X-Device-Secret` se
 * c'e' un segreto), 200 = consegna pronta, 204 = nulla (si riprova a
 * cadenza).
 *
 * Due giri: [Veloce] sulla schermata del codice, [Loggata] per chi e' gia'
 * entrato. Il giro loggato tace finche' una veloce e' attiva.
 */
class Attivazione(

    private val domini: Domini,
    private val orologio: Orologio,
) {

    /** Esito di una chiamata di rete. [dati] e' null se non c'e' nulla da consegnare. */
    data class Risultato(val stato: Int, val dati: Map<String, Any?>?)

    /** Corpo della consegna 200 — identico per i due giri. */
    data class Consegna(val username: String, val password: String)

    private val richiesteFatte = mutableListOf<String>()

    companion object {
        /** Attese dopo il 1°, 2° e 3° accesso fallito; poi si torna alla cadenza. */
        @JvmField
        val RIPROVA_MS = longArrayOf(5_000, 15_000, 30_000)

        /** Dopo 10 minuti dalla partenza la veloce rallenta a 30 s. */
        internal const val VELOCE_RAFFICA: Long = 10 * 60 * 1000

        /** Match per nome O username della playlist. */
        @JvmStatic
        fun eDi(playlist: Playlist, s: String): Boolean =
            playlist.playlistName == s || playlist.playlistUsername == s
    }

    var veloceAttiva = 0

    var veloceCorrente: Veloce? = null

    // ── Chiamata di rete ────────────────────────────────────────────────────

    /**
     * GET canale-attivazione. Uno `status` 0 vale come 204. Gli errori di
     * rete arrivano al chiamante.
     */
    suspend fun richiedi(
        did: String,
        segreto: String?,
        u: String?,
    ): Risultato {
        val headers = HashMap<String, String>()
        segreto?.let { headers["X-Device-Secret"] = it }
        val indirizzo = url(did, u)
        richiesteFatte.clear()
        richiesteFatte.add(indirizzo)
        val r = domini.fetch(indirizzo, "GET", headers)
        if (r.status == 200) {
            // A 200 body that is not a JSON object gives null dati, which is treated as nothing to
            // deliver.
            val obj = Json.Lettore(StringReader(r.body)).valore() as? Map<String, Any?>
            return Risultato(200, obj)
        }
        // Any other status is passed through with null dati.
        return Risultato(
            if (r.status == 0) 204 else r.status,
            null,
        )
    }

    fun url(did: String, u: String?): String =
        domini.appPath() + "_bo/attivazione?did=" + Xui.encodeURIComponent(did) +
            (if (u.isNullOrEmpty()) "" else "&u=" + Xui.encodeURIComponent(u))

    // ── Loggata ─────────────────────────────────────────────────────────────

    /**
     * Giro sul canale loggato: tace mentre una veloce e' attiva, senza
     * playlist salvate o senza identita'. [posta] forza una rincorsa
     * immediata.
     */
    inner class Loggata(
        val identita: () -> Pair<String?, String?>,
        val playlistSalvate: () -> Boolean,
        val applica: (Map<String, Any?>) -> Unit,
        val utente: () -> String?,
    ) {
        // The random 0..3 s start spreads out the first requests.
        var prossimoA: Long = System.currentTimeMillis() + (Math.random() * 3_000).toLong()
            private set
        var suProgramma: () -> Unit = {}
        /** Soglia di 2 s tra due ritorni in primo piano. */
        private var ultimoPrimoPiano = Long.MIN_VALUE

        /** Uno scatto (le attese le fa il timer). */
        suspend fun giro() {
            // Parks the schedule so that scatta ignores every timer until posta or primoPiano
            // re-arms prossimoA. A giro never reschedules itself.
            prossimoA = Long.MAX_VALUE
            val (id, secret) = identita.invoke()
            // Veloce in corso o nessuna playlist salvata: niente giro.
            if (veloceAttiva > 0 || !playlistSalvate.invoke()) return
            if (id == null) return
            val u = utente.invoke()
            val r = try { richiedi(id, secret, u) } catch (e: Exception) {
                return
            }
            if (r.stato == 200 && r.dati != null) {
                // Errors from applica are swallowed, so one bad delivery does not stop later
                // rounds.
                try { applica.invoke(r.dati) } catch (e: Exception) {}
            }
        }

        /** Rincorsa immediata. */
        fun posta() {
            prossimoA = System.currentTimeMillis()
            suProgramma.invoke()
        }

        /** Primo piano: giro subito, al massimo una volta ogni 2 s. */
        fun primoPiano(): Boolean {
            val ora = System.currentTimeMillis()
            // The sentinel check matters because ora - Long.MIN_VALUE overflows to a negative
            // value, which would read as "under 2 s" and block the first call.
            if (ultimoPrimoPiano != Long.MIN_VALUE && ora - ultimoPrimoPiano < 2_000) return false
            ultimoPrimoPiano = ora
            prossimoA = ora
            suProgramma.invoke()
            return true
        }

        /**
         * Scatto dal timer: gira se [prossimoA] e' arrivato; se il timer e'
         * avanti di oltre 10 s lo riallinea.
         */
        suspend fun scatta(prossimoA: Long) {
            // Timer ticks earlier than the current schedule are ignored.
            if (prossimoA < this.prossimoA) return
            if (prossimoA - this.prossimoA > 10_000) this.prossimoA = prossimoA
            giro()
        }
    }

    // ── Consegne sul canale loggato ─────────────────────────────────────────

    var loggata: Loggata? = null

    /**
     * Consegna 200 sul canale loggato: `cancella` toglie una lista, un nome
     * gia' in lista riceve la password nuova, un nome nuovo fa il login.
     */
    suspend fun applicaDaLoggata(playlists: PlaylistsPerAttivazione, dati: Map<String, Any?>) {
        val cancella = dati["cancella"] as? String
        if (cancella != null) {
            rimuoviPlaylist(playlists, cancella)
            return
        }
        val username = dati["username"] as? String ?: return
        val password = dati["password"] as? String ?: return
        // The first list whose name or username matches wins.
        val esistente = playlists.lista().firstOrNull { eDi(it, username) }
        if (esistente != null) {
            playlists.aggiornaPassword(esistente.playlistName, password)
            dopoConsegna(playlists, username, "password_aggiornata", "loggata", null)
            // Runs only after the password is saved and the outcome is reported.
            playlists.listaRinnovata(esistente.playlistName)
            return
        }
        val entrato = playlists.login(username, password, username)
        dopoConsegna(
            playlists,
            username,
            if (entrato) "entrata" else "accesso_fallito",
            "loggata",
            playlists.motivoUltimoAccesso(),
        )
        if (entrato) {
            playlists.avvisa("Nuova lista aggiunta: {utente}".replace("{utente}", username))
        }
    }

    /** Riporta l'esito e, se non e' un accesso fallito, conferma la consegna. Mai errori. */
    suspend fun dopoConsegna(
        playlists: PlaylistsPerAttivazione,
        utente: String,
        esito: String,
        canale: String,
        motivo: String?,
    ) {
        try {
            // A reason is sent only for a failed access, and a missing reason becomes
            // "sconosciuto".
            val perche = if (esito == "accesso_fallito") motivo ?: "sconosciuto" else null
            playlists.esito(utente, esito, canale, perche)
        } catch (e: Exception) {}
        // A failed access is reported but never confirmed.
        if (esito != "accesso_fallito") {
            try {
                playlists.conferma(utente)
            } catch (e: Exception) {}
        }
    }

    /**
     * Toglie le liste di [utente]. Se non ne resta nessuna torna alla
     * schermata del codice; se era in uso entra con la prima rimasta.
     */
    suspend fun rimuoviPlaylist(playlists: PlaylistsPerAttivazione, utente: String): Boolean {
        val lista = playlists.lista()
        val rimaste = lista.filter { !eDi(it, utente) }
        // Nothing matched: no save, no notice, and the result is false.
        if (rimaste.size == lista.size) return false
        // Read before saving, since after salvaLista the list in use may already be gone.
        val eraInUso = playlists.inUso()?.let { eDi(it, utente) } ?: false
        playlists.salvaLista(rimaste)
        playlists.avvisa("Lista rimossa: {utente}".replace("{utente}", utente))
        if (rimaste.isEmpty()) {
            playlists.vaiAllaSchermataDelCodice()
        } else if (eraInUso) {
            val prima = rimaste[0]
            // Falls back to the name when the username is null, and to an empty password when it
            // is null.
            playlists.login(
                prima.playlistUsername ?: prima.playlistName,
                prima.playlistPassword ?: "",
                prima.playlistName,
            )
        }
        return true
    }

    // ── Veloce ──────────────────────────────────────────────────────────────

    /**
     * Giro della schermata del codice: cadenza 10 s (30 s dopo 10 minuti)
     * con jitter. Dopo un accesso fallito riprova a 5/15/30 s, poi torna
     * alla cadenza.
     */
    inner class Veloce(
        val did: String?,
        val segretoDi: () -> String?,
        val suConsegna: (Consegna) -> Unit,
        val suStato: (String) -> Unit,
        val suPasso: (String, Map<String, Any?>) -> Unit,
    ) {
        val inizio = System.currentTimeMillis()
        /** L'attivazione di questo giro (la pagina del codice ne rilascia la quota all'uscita). */
        val attivazione: Attivazione get() = this@Attivazione
        var viva = true
        var consegnata = false
        var richieste = 0
        var falliti = 0
        private var ultimoMotivo: String? = null
        private var inAccesso = false
        /** Inizio dell'accesso in corso: a 60 s senza esito conta come fallito. */
        private var accessoDa = 0L
        var prossimoA = inizio + (Math.random() * 3_000).toLong()
        var suProgramma: () -> Unit = {}
        /** Soglia di 2 s tra due ritorni in primo piano. */
        private var ultimoPrimoPiano = Long.MIN_VALUE

        /**
         * While any Veloce is counted here, Loggata.giro returns without calling the channel.
         */
        init { veloceAttiva++ }

        private fun cadenza(ora: Long): Long {
            // For example, 11 minutes after inizio this gives 30_000 plus 0..2_999 ms of jitter.
            val base = if (ora - inizio >= VELOCE_RAFFICA) 30_000L else 10_000L
            return base + (Math.random() * 3_000).toLong()
        }

        /**
         * Esito dell'accesso avviato da una consegna: un successo chiude la
         * veloce, un fallimento riprogramma il giro.
         */
        fun esitoAccesso(motivo: String, riuscita: Boolean) {
            if (!viva || !inAccesso) return
            inAccesso = false
            if (riuscita) {
                falliti = 0
                // The only place a Veloce releases its share of veloceAttiva, and only on a
                // successful access. The counter is clamped so it never goes below 0.
                if (viva) veloceAttiva = max(0, veloceAttiva - 1)
                viva = false
                return
            }
            falliti++
            ultimoMotivo = motivo
            val ora = System.currentTimeMillis()
            // falliti is at least 1 here, so indices 0..2 map to 5, 15 and 30 s. For example, the
            // 2nd failure waits 15_000 ms and the 4th falls back to the cadence.
            val per = if (falliti <= RIPROVA_MS.size) RIPROVA_MS[falliti - 1] else cadenza(ora)
            prossimoA = ora + per
            suPasso.invoke("riprovo", mapOf("falliti" to falliti, "fraMs" to prossimoA - ora, "perche" to motivo))
            suStato.invoke("riprovo")
            suProgramma.invoke()
        }

        /** Uno scatto (le attese le fa il timer). */
        suspend fun giro() {
            if (!viva) return
            val did = did ?: return
            // Accesso in corso: non si interroga l'hub; oltre 60 s senza
            // esito conta come fallito.
            if (inAccesso) {
                val ora = System.currentTimeMillis()
                if (ora - accessoDa >= 60_000L) {
                    esitoAccesso("nessun esito", riuscita = false)
                } else {
                    // While an access is pending, the next giro is pinned to the 60 s deadline.
                    prossimoA = accessoDa + 60_000L
                }
                return
            }
            // The next slot is counted from the scheduled time, not the clock, so a late timer
            // does not shift the cadence. For example, 100_000 becomes 110_000..112_999 in the
            // first 10 minutes.
            val ora = prossimoA
            prossimoA = ora + cadenza(ora)
            richieste++
            val r = try {
                richiedi(did, segretoDi.invoke(), null)
            } catch (e: Exception) {
                // A network error leaves falliti unchanged. The next attempt waits for the
                // schedule already set above.
                suPasso.invoke("richiesta caduta", mapOf("n" to richieste, "errore" to e.javaClass.simpleName))
                suStato.invoke(if (falliti > 0) "riprovo" else "inAttesa")
                return
            }
            if (richieste == 1) suPasso.invoke("prima richiesta", mapOf("stato" to r.stato))
            // Risposta arrivata a schermata gia' chiusa: si segnala e si butta.
            if (!viva) {
                if (r.stato == 200) suPasso.invoke(
                    "risposta buttata: la schermata era gia' chiusa",
                    mapOf("n" to richieste, "stato" to r.stato),
                )
                return
            }
            // Una consegna a login in corso non si accoda.
            if (inAccesso) return

            val id = r.dati?.get("username") as? String
            val pw = r.dati?.get("password") as? String
            // An empty username or password counts as no delivery.
            if (r.stato == 200 && !id.isNullOrEmpty() && !pw.isNullOrEmpty()) {
                consegnata = true
                inAccesso = true
                accessoDa = System.currentTimeMillis()
                prossimoA = accessoDa + 60_000L
                val dopoMs = System.currentTimeMillis() - inizio
                suPasso.invoke("consegna ricevuta", mapOf("n" to richieste, "dopoMs" to dopoMs, "tentativo" to falliti + 1))
                suStato.invoke("ricevuta")
                suConsegna.invoke(Consegna(id, pw))
                return
            }
            // Un 204 dopo dei falliti: la lista non e' piu' in attesa.
            if (r.stato == 204 && falliti > 0) {
                falliti = 0
                ultimoMotivo = null
                suPasso.invoke("lista non piu' in attesa", mapOf("n" to richieste))
            }
            suStato.invoke(if (falliti > 0) "riprovo" else "inAttesa")
        }

        /**
         * Primo piano: se la veloce gira giro subito, al massimo una volta
         * ogni 2 s. Niente da spenta, senza did o con un accesso in corso.
         */
        fun primoPiano(): Boolean {
            val ora = System.currentTimeMillis()
            if (!viva || did == null || inAccesso) return false
            // The sentinel check avoids the overflow of ora - Long.MIN_VALUE, which would
            // otherwise block the first return to the foreground.
            if (ultimoPrimoPiano != Long.MIN_VALUE && ora - ultimoPrimoPiano < 2_000) return false
            ultimoPrimoPiano = ora
            prossimoA = ora
            suProgramma.invoke()
            return true
        }
    }
}
