/*
 * Keeps a download queue of Scaricato entries, each keyed by profilo together with id, in a
 * Compose state list that is mirrored to the index file. Every change goes through cambia, which
 * applies a function to the list under the chiave lock and hands the result to scrivi; scrivi
 * replaces voci and rewrites the file through a ".nuovo" sibling. lavora picks entries one at a
 * time with DownloadUtils.prossimo and runs scaricaUna, which counts active downloads and pauses
 * the entry if the coroutine is cancelled. scarica opens a connection with a Range header,
 * classifies the response and streams the body through leggiCorpo. Pause and cancel change the
 * entry in the list, which the download loop notices through fermata, while chiudiAperta closes
 * the open connection and sveglia cuts waits short; copia moves a file through a temporary name
 * that riavvia clears if it is left behind.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import kotlin.coroutines.cancellation.CancellationException

/**
 * Coda dei download: le voci stanno in memoria e su disco ([indice]); ogni
 * cambio passa da [cambia], che riscrive l'indice.
 *
 * [suCambio] è avvisato quando una voce cambia stato, motivo o errore.
 */
class GestoreScaricati(
    val indice: File,
    val rete: ReteFileAndroid,
    creaDeposito: (String) -> Deposito,
    val orologio: Orologio,
    /** Sveglia il lavoro dei download. */
    val avviaLavoro: () -> Unit,
) {
    // La connessione aperta adesso, con la chiave "profilo|id" della sua voce.
    @Volatile var aperta: Pair<String, FlussoFile>? = null

    /**
     * Number of scaricaUna calls in progress; it is raised and lowered only under the chiave lock.
     */
    @Volatile var attivi = 0

    // L'ultima chiusura di una connessione che aveva risposto.
    @Volatile var chiusoA = 0L

    /**
     * Reset to false at the start of each scaricaUna and set to true once a response is accepted
     * as a resume or a restart; if it is still true when the download ends, chiusoA is stamped.
     */
    @Volatile var connesso = false

    /**
     * While true, lavora stops picking new entries, and riavvia leaves alone both the entries
     * paused for "sposta" and any half-finished copies.
     */
    @Volatile var spostando = false

    // La chiave dell'ultima voce presa dal giro di [lavora].
    @Volatile var ultima: String? = null

    // L'uri del file che il download in corso sta scrivendo.
    @Volatile var uriScritto: String? = null

    /**
     * Resolves a folder key to its Deposito; it starts as the constructor's factory and, being a
     * var, can be reassigned.
     */
    var deposito: (String) -> Deposito = { creaDeposito(it) }

    /**
     * Lock object shared by cambia, cancellaFileSeLibero, lavora's pick of the next entry and the
     * attivi counter, so each read-modify-write of the list happens as one step.
     */
    private val chiave = Any()

    /**
     * Loaded once, when the manager is built, from a JSON array of maps; each map is turned into
     * an entry by DownloadUtils.da, and maps that don't convert are dropped. neverEqualPolicy
     * makes every assignment notify observers, even when the new list equals the old one.
     */
    var voci: List<Scaricato> by mutableStateOf(
        try {
            if (indice.exists()) {
                (Json.Lettore(StringReader(indice.readText())).valore() as? List<*>)
                    ?.mapNotNull { (it as? Map<*, *>)?.let { m -> DownloadUtils.da(m) } }
                    ?: emptyList()
            } else emptyList()
        } catch (_: Exception) {
            // A missing, unreadable or malformed index gives an empty queue instead of a failure.
            emptyList()
        },
        neverEqualPolicy(),
    )
        /**
         * Only scrivi assigns the list, so outside code has to go through cambia or its helpers.
         */
        private set

    /**
     * Used by avvia when no entry is active; by default it does the same as avviaLavoro.
     */
    var avviaSubito: () -> Unit = { avviaLavoro() }

    /** Chiede se attendere la connessione dopo un errore http; true = attendere. */
    var occupata: suspend (Scaricato, Int) -> Boolean = { _, _ -> false }

    // Aspetta il tempo dato, o meno se arriva uno squillo su [sveglia].
    private val attendi: suspend (Long) -> Unit = { ms -> withTimeoutOrNull(ms) { sveglia.receive() } }

    /** Avviso di un cambio: la voce com'è ora e, se c'è, il codice http. */
    var suCambio: (Scaricato, Int?) -> Unit = { _, _ -> }

    /**
     * Conflated, so several trySend calls made before one receive collapse into a single pending
     * signal; pausa and cancella send on it to end the wait in attendi early.
     */
    val sveglia = Channel<Unit>(Channel.CONFLATED)

    // Il disco resta sotto l'80% dopo averci scritto altri [byte] byte?
    fun cePosto(deposito: Deposito, byte: Long): Boolean {
        // If the space query fails, the write is allowed.
        val spazio = try { deposito.spazio() } catch (_: Exception) { return true }
        val totale = spazio.totale
        // A non-positive total also allows the write. Example: with a 100 GB total and 30 GB free,
        // writing 5 GB gives 70 + 5 = 75 ≤ 80, so true; writing 15 GB gives 85 > 80, so false.
        return totale <= 0L || totale - spazio.libero + byte <= totale * 0.8
    }

    /**
     * Copia il file della voce nel deposito [destinazione] passando da un file
     * temporaneo, poi sposta la voce lì. false se non è stata spostata.
     */
    fun copia(v: Scaricato, destinazione: Deposito): Boolean {
        // The source deposit comes from the entry's current folder; if that deposit isn't
        // available, nothing moves.
        val origine = deposito(v.cartella)
        if (!origine.disponibile()) return false
        // A null length, whether returned or caused by a failed query, is treated as no file at
        // the source.
        val lunghezza = try { origine.lunghezza(v) } catch (_: Exception) { null }
        if (lunghezza == null) {
            // Nessun file da copiare: si sposta solo la voce.
            return if (v.stato != "finito") {
                // An unfinished entry with no file is only repointed, with uri cleared; a finished
                // entry with no file is not moved.
                aggiorna(v.id, v.profilo) { it.copy(cartella = destinazione.chiave, uri = null) }
            } else false
        }
        // The entry as it will look in the destination, used for probing and writing there.
        val dest = v.copy(cartella = destinazione.chiave, uri = null)
        val giaLa = try { destinazione.lunghezza(dest) } catch (_: Exception) { null }
        // An equal length is taken to mean the same file, so only the entry is repointed.
        if (giaLa != null && giaLa == lunghezza) {
            // Lo stesso file c'è già nella destinazione.
            if (!aggiorna(v.id, v.profilo) {
                    it.copy(cartella = destinazione.chiave, uri = null, scaricati = lunghezza)
                }
            ) return false
            // The source is deleted only when both identities are known and differ; if they match,
            // or either is unknown, the source is kept.
            val idOrigine = try { origine.identita(v) } catch (_: Exception) { null }
            val idDest = try { destinazione.identita(dest) } catch (_: Exception) { null }
            if (idOrigine != null && idDest != null && idOrigine != idDest) cancellaFileSeLibero(v)
        } else {
            // Un nome libero nella destinazione: "nome-2.ext", "nome-3.ext", ...
            var nome = v.file
            var n = 2
            while (true) {
                val occupato = try { destinazione.lunghezza(dest.copy(file = nome)) } catch (_: Exception) { null }
                // The loop stops at the first name with no file (or whose probe fails), or once n
                // reaches 100; in that case the last candidate, with suffix 99, is used even if it
                // is taken.
                if (occupato == null || n >= 100) break
                // The suffix goes before the last dot, and a dot at position 0 counts as no
                // extension. Example: "video.mp4" becomes "video-2.mp4", while ".cfg" becomes
                // ".cfg-2".
                val punto = v.file.lastIndexOf('.')
                nome = if (punto > 0) {
                    v.file.substring(0, punto) + "-" + n + v.file.substring(punto)
                } else {
                    v.file + "-" + n
                }
                n++
            }
            // A hidden name ending in ".spostamento"; riavvia deletes leftovers only when they
            // have exactly this shape.
            val nomeTemporaneo = ".$nome.spostamento"
            var temporanea = dest.copy(file = nomeTemporaneo)
            val riuscita = try {
                // A null input stream abandons the move before anything is recorded on the entry.
                val ingresso = origine.leggi(v) ?: return false
                ingresso.use { _ ->
                    destinazione.scrivi(temporanea, 0L).use { scrittura ->
                        temporanea = temporanea.copy(uri = scrittura.uri)
                        // The temporary copy is recorded on the entry before any byte is copied,
                        // so an interrupted copy leaves copiaChiave, copiaNome and copiaUri for
                        // riavvia to clean up; if the index can't be saved, the IOException aborts
                        // the copy.
                        if (!aggiorna(v.id, v.profilo) {
                                it.copy(
                                    copiaChiave = destinazione.chiave,
                                    copiaNome = nomeTemporaneo,
                                    copiaUri = scrittura.uri,
                                )
                            }
                        ) throw IOException("indice")
                        // Copies in 64 KiB buffers; use closes the writer before the length check
                        // below.
                        ingresso.copyTo(scrittura.out, 65536)
                    }
                }
                // The copy succeeds only if the temporary file's size equals the source length.
                destinazione.lunghezza(temporanea) == lunghezza
            } catch (_: Exception) {
                false
            }
            // On failure, the temporary file is removed and the copy markers are cleared.
            if (!riuscita) {
                try { destinazione.cancella(temporanea) } catch (_: Exception) { }
                aggiorna(v.id, v.profilo) { it.copy(copiaChiave = null, copiaNome = null, copiaUri = null) }
                return false
            }
            val spostata = try {
                // The rename may return a new uri; if it doesn't, the temporary file's uri is
                // kept.
                val uri = destinazione.rinomina(temporanea, nome)
                temporanea.copy(file = nome, uri = uri ?: temporanea.uri)
            } catch (_: Exception) {
                try { destinazione.cancella(temporanea) } catch (_: Exception) { }
                aggiorna(v.id, v.profilo) { it.copy(copiaChiave = null, copiaNome = null, copiaUri = null) }
                return false
            }
            // A finished entry's file is marked finished in the destination deposit too; errors
            // there are ignored.
            if (v.stato == "finito") {
                try { destinazione.finito(spostata) } catch (_: Exception) { }
            }
            // If the entry can't be repointed, it is restored to its old folder, name and uri, and
            // the destination copy is deleted, so the source stays as it was.
            if (!aggiorna(v.id, v.profilo) {
                    it.copy(
                        cartella = destinazione.chiave, file = nome, uri = spostata.uri, scaricati = lunghezza,
                        copiaChiave = null, copiaNome = null, copiaUri = null,
                    )
                }
            ) {
                aggiorna(v.id, v.profilo) {
                    it.copy(
                        cartella = v.cartella, file = v.file, uri = v.uri,
                        copiaChiave = null, copiaNome = null, copiaUri = null,
                    )
                }
                try { destinazione.cancella(spostata) } catch (_: Exception) { }
                return false
            }
            // The source file is removed only if no other entry in the same folder shares it.
            cancellaFileSeLibero(v)
        }
        return true
    }

    /**
     * Entries are keyed by id together with profilo, so the same id can appear under different
     * profiles.
     */
    fun voce(id: String, profilo: String): Scaricato? =
        voci.find { it.id == id && it.profilo == profilo }

    /** Accoda una voce nuova. false se c'era già. */
    fun accoda(v: Scaricato): Boolean {
        var aggiunta = false
        // The duplicate check runs inside cambia under the lock, so two concurrent calls with the
        // same key add the entry only once.
        cambia { lista ->
            if (lista.any { it.id == v.id && it.profilo == v.profilo }) lista
            else { aggiunta = true; lista + v }
        }
        if (aggiunta) {
            val nuova = voce(v.id, v.profilo)
            if (nuova != null) {
                // Exceptions from the listener are swallowed, so they can't escape after the
                // addition has been made.
                try { suCambio(nuova, null) } catch (_: Exception) { }
            }
            // The worker is woken only when something was actually added.
            avviaLavoro()
        }
        return aggiunta
    }

    /**
     * Returns the result of scrivi, that is, whether the index file was rewritten; if no entry
     * matches, the unchanged list is still written.
     */
    fun aggiorna(id: String, profilo: String, f: (Scaricato) -> Scaricato): Boolean =
        cambia { lista -> lista.map { if (it.id == id && it.profilo == profilo) f(it) else it } }

    fun avvia() {
        // Calls avviaLavoro when some entry counts as active, and avviaSubito otherwise.
        if (voci.any { DownloadUtils.attivo(it) }) avviaLavoro() else avviaSubito()
    }

    /**
     * f receives the current list and its result becomes the new list; the whole read-apply-write
     * runs under chiave. The in-memory list changes even when the disk write fails and false is
     * returned.
     */
    fun cambia(f: (List<Scaricato>) -> List<Scaricato>): Boolean = synchronized(chiave) {
        scrivi(f(voci))
    }

    fun passa(
        v: Scaricato, stato: String, motivo: String? = null, errore: String? = null,
        tentativi: Int? = null, f: (Scaricato) -> Scaricato,
    ): Scaricato? {
        var vecchia: Scaricato? = null
        var nuova: Scaricato? = null
        cambia { lista ->
            vecchia = lista.find { it.id == v.id && it.profilo == v.profilo }
            lista.map {
                if (it.id == v.id && it.profilo == v.profilo)
                    // stato, motivo and errore are always overwritten after f runs, so passing
                    // null clears any earlier reason or error.
                    f(it).copy(stato = stato, motivo = motivo, errore = errore).also { n -> nuova = n }
                else it
            }
        }
        // Null means the entry is no longer in the list; no notification is sent in that case.
        val ora = nuova ?: return null
        val prima = vecchia
        // Si avvisa solo se stato, motivo o errore sono davvero cambiati.
        if (prima == null || prima.stato != ora.stato || prima.motivo != ora.motivo ||
            prima.errore != ora.errore
        ) {
            // tentativi reaches the listener as its code argument (an HTTP status or null); it is
            // not the entry's retry count.
            try { suCambio(ora, tentativi) } catch (_: Exception) { }
        }
        return ora
    }

    fun cancella(id: String, profilo: String) {
        // Nothing happens if the entry doesn't exist.
        val v = voce(id, profilo) ?: return
        var tolta = false
        cambia { lista ->
            val resto = lista.filterNot { it.id == id && it.profilo == profilo }
            tolta = resto.size < lista.size
            resto
        }
        // The entry is removed before the connection is closed and the wait is cut short, so the
        // download loop's fermata check already sees it as gone.
        chiudiAperta(v)
        sveglia.trySend(Unit)
        // The file is deleted only if this call actually removed the entry, and it is deleted
        // whether or not other entries share it.
        if (tolta) {
            try { deposito(v.cartella).cancella(v) } catch (_: Exception) { }
        }
    }

    /** Cancella il file della voce se nessun'altra voce usa lo stesso file. */
    fun cancellaFileSeLibero(v: Scaricato) {
        // Another entry shares the file if it is in the same folder and has the same uri, or the
        // same file name when either uri is missing.
        val libero = synchronized(chiave) {
            voci.none { altra ->
                !(altra.id == v.id && altra.profilo == v.profilo) && altra.cartella == v.cartella &&
                    if (altra.uri != null && v.uri != null) altra.uri == v.uri else altra.file == v.file
            }
        }
        if (libero) {
            try { deposito(v.cartella).cancella(v) } catch (_: Exception) { }
        }
    }

    fun cancellaTutte(profilo: String?): Int {
        // A null profilo selects every profile. The count returned comes from this snapshot, taken
        // before any removal.
        val da = voci.filter { profilo == null || it.profilo == profilo }
        for (v in da) cancella(v.id, v.profilo)
        return da.size
    }

    fun cartellaDisponibile(cartella: String): Boolean =
        try { deposito(cartella).disponibile() } catch (_: Exception) { false }

    /** Chiude in un thread a parte la connessione aperta, se è di questa voce. */
    fun chiudiAperta(v: Scaricato) {
        val a = aperta
        // Only the connection whose "profilo|id" key matches this entry is closed.
        if (a == null || a.first != v.profilo + "|" + v.id) return
        // The close runs on a daemon thread, so a slow network close doesn't block the caller and
        // the thread doesn't keep the process alive.
        val thread = Thread({ try { a.second.close() } catch (_: Exception) { } }, "scarica-chiudi")
        thread.isDaemon = true
        thread.start()
    }

    /**
     * True within 75 seconds of chiusoA, but only while no entry is in_corso.
     */
    fun chiusoDaPoco(): Boolean =
        !downloadAperto() && chiusoA > 0L && System.currentTimeMillis() - chiusoA < 75000L

    /** 1 se un download è in corso o una connessione è stata chiusa da meno di 75 s, altrimenti 0. */
    fun connessioniProprie(): Int {
        // A download counts as in progress when any entry has stato in_corso.
        if (voci.count { it.stato == "in_corso" } > 0) return 1
        return if (chiusoA > 0L && System.currentTimeMillis() - chiusoA < 75000L) 1 else 0
    }

    fun daSpostare(profilo: String, cartella: String): ArrayList<Scaricato> =
        voci.filterTo(ArrayList()) { it.profilo == profilo && it.cartella == cartella }

    fun downloadAperto(): Boolean = voci.count { it.stato == "in_corso" } > 0

    /** La voce è sparita dalla lista o è in pausa. */
    fun fermata(v: Scaricato): Boolean {
        // The download loop uses this as its stop check: removing or pausing the entry ends the
        // reading.
        val ora = voce(v.id, v.profilo)
        return ora == null || ora.stato == "in_pausa"
    }

    /**
     * Moves the entry to interrotto with the reason in errore, clears motivo and resets tentativi
     * to 0; codice goes only to the listener.
     */
    fun interrompi(v: Scaricato, errore: String, codice: Int?): Scaricato? =
        passa(v, "interrotto", errore = errore, tentativi = codice) { it.copy(tentativi = 0) }

    /**
     * Scarica le voci una dopo l'altra finché ce ne sono o inizia uno spostamento.
     * true se qualche voce è rimasta da riprovare.
     */
    suspend fun lavora(sistema: () -> String, suLetture: suspend (Scaricato) -> Unit): Boolean {
        // Keys of the entries whose download returned true in this round; they are passed to
        // DownloadUtils.prossimo.
        val fatte = HashSet<String>()
        ultima = null
        var daRiprovare = false
        // spostando is checked only before each pick, so a move that starts mid-download lets the
        // current download run on.
        while (!spostando) {
            // The pick is made under the lock; null means nothing is left, which ends the round.
            val v = synchronized(chiave) { DownloadUtils.prossimo(voci, fatte) } ?: return daRiprovare
            // Remembered for ultimaDelGiro.
            ultima = DownloadUtils.chiave(v)
            if (scaricaUna(v, sistema, suLetture)) {
                fatte.add(v.profilo + "|" + v.id)
                daRiprovare = true
            }
        }
        return daRiprovare
    }

    fun lunghezzaDi(v: Scaricato): Long {
        val l = try {
            // Uses the stored version of the entry when there is one; failures and unknown lengths
            // count as 0.
            deposito(v.cartella).lunghezza(voce(v.id, v.profilo) ?: v)
        } catch (_: Exception) {
            null
        }
        return l ?: 0L
    }

    fun lunghezzaFile(v: Scaricato): Long? =
        try { deposito(v.cartella).lunghezza(v) } catch (_: Exception) { null }

    fun pausa(id: String, profilo: String, motivo: String?): Boolean {
        val voce = voce(id, profilo) ?: return false
        // Si mette in pausa una voce attiva, o se ne cambia il motivo se era in pausa per sistema o rete.
        if (voce.stato != "in_corso" && voce.stato != "in_attesa" && voce.stato != "in_attesa_connessione"
            && !(voce.stato == "in_pausa" && (voce.motivo == "sistema" || voce.motivo == "rete"))) return false
        // The length is read before the state changes, so scaricati matches the disk; if the
        // length is unknown, scaricati is kept.
        val lunga = try { deposito(voce.cartella).lunghezza(voce) } catch (_: Exception) { null }
        passa(voce, "in_pausa", motivo) { if (lunga != null) it.copy(scaricati = lunga) else it }
        // Only pausing an in_corso entry stamps chiusoA, which starts the 75-second window used by
        // chiusoDaPoco and connessioniProprie.
        if (voce.stato == "in_corso") chiusoA = System.currentTimeMillis()
        chiudiAperta(voce)
        sveglia.trySend(Unit)
        return true
    }

    /**
     * Pausa per rete. Il conto dei tentativi riparte se il file è cresciuto
     * oltre [prima]; dopo 10 tentativi la voce è interrotta.
     */
    fun pausaRete(v: Scaricato, prima: Long, tentativi: Int): Boolean {
        val ora = voce(v.id, v.profilo)
        // An entry that is already paused or has been removed is left alone.
        if (ora == null || ora.stato == "in_pausa") return false
        val lunghezza = lunghezzaDi(ora)
        // Progress since prima resets the count. Example: if prima is 1000 and the file is now
        // 1500, the count becomes 1; if the file is still 1000 and tentativi is 7, it becomes 8,
        // and reaching 11 interrupts the entry.
        val prossimo = if (lunghezza > prima) 1 else tentativi + 1
        if (prossimo > 10) {
            // The size is saved first, because interrompi only resets tentativi.
            aggiorna(v.id, v.profilo) { it.copy(scaricati = lunghezza) }
            interrompi(ora, "rete", null)
            return false
        }
        passa(ora, "in_pausa", "rete") { it.copy(scaricati = lunghezza, tentativi = prossimo) }
        return true
    }

    /** Rimette in attesa le voci ferme e pulisce i resti; true se c'è da scaricare. */
    fun riavvia(guarda: Boolean): Boolean {
        // Entries paused with motivo "guarda" resume only when guarda is true.
        if (guarda) for (v in voci.filter { it.stato == "in_pausa" && it.motivo == "guarda" })
            passa(v, "in_attesa") { it.copy(tentativi = 0) }
        if (!spostando) for (v in voci.filter { it.stato == "in_pausa" && it.motivo == "sposta" })
            passa(v, "in_attesa") { it.copy(tentativi = 0) }
        // Copie lasciate a metà da uno spostamento: via il file temporaneo e i riferimenti.
        if (!spostando) for (v in voci.filter { it.copiaChiave != null }) {
            val nome = v.copiaNome
            // Only names shaped like the ones copia creates are deleted; any other name just has
            // its markers cleared.
            if (nome != null && nome.startsWith(".") && nome.endsWith(".spostamento")) try {
                deposito(v.copiaChiave!!).cancella(
                    v.copy(cartella = v.copiaChiave!!, file = nome, uri = v.copiaUri),
                )
            } catch (_: Exception) { }
            aggiorna(v.id, v.profilo) { it.copy(copiaChiave = null, copiaNome = null, copiaUri = null) }
        }
        // Finished entries whose file has gone are then dropped.
        togliSparite()
        // True when some entry is active or waiting.
        return voci.any { DownloadUtils.attivo(it) || it.stato == "in_attesa" }
    }

    /**
     * Scarica il file della voce, riprendendo da quel che c'è già.
     * Torna true se la voce è stata messa in pausa per rete e va riprovata.
     */
    suspend fun scarica(
        v: Scaricato,
        suLetture: suspend (Scaricato) -> Unit,
    ): Boolean {
        // Se la voce è stata tolta, se ne cancella il file.
        fun viaSeCestinata(v: Scaricato) {
            // Acts only if the entry has been removed from the list.
            if (voce(v.id, v.profilo) != null) return
            // Prefers uriScritto, the uri the writer reported during this download, over the
            // entry's own uri.
            val uri = uriScritto ?: v.uri
            cancellaFileSeLibero(v.copy(uri = uri))
        }

        val depositoCorrente = deposito(v.cartella)
        // A deposit already flagged as too full interrupts the entry before any connection is
        // made.
        if (depositoCorrente.spazio().troppoPieno) {
            interrompi(v, "spazio", null)
            return false
        }
        // Bytes already on disk; this is the resume point used for the Range header.
        var prodotto = lunghezzaDi(v)
        // Returns false if the entry was removed in the meantime.
        val lavoro = voce(v.id, v.profilo) ?: return false
        // Reset so that viaSeCestinata doesn't pick up a uri left from an earlier download.
        uriScritto = null
        // The network retry count carries over only after a network pause; otherwise pausaRete
        // counts from 0.
        val tentativi = if (lavoro.stato == "in_pausa" && lavoro.motivo == "rete") lavoro.tentativi else 0
        // The wait count carries over, with a minimum of 1, when the entry was already waiting for
        // a busy server; otherwise it starts at 0.
        var attese = if (lavoro.occupataDa <= 0L && lavoro.stato != "in_attesa_connessione") 0
        else lavoro.attese.coerceAtLeast(1)
        // An entry waiting for the connection keeps that state, with only its size refreshed,
        // until a response is accepted; any other entry moves to in_corso now.
        if (lavoro.stato == "in_attesa_connessione") {
            aggiorna(v.id, v.profilo) { it.copy(scaricati = prodotto) }
        } else {
            passa(lavoro, "in_corso") { it.copy(scaricati = prodotto) }
        }
        // Size at the start of this run; pausaRete compares against it to decide whether progress
        // was made.
        val inizio = prodotto
        // Number of 416 restarts during this run.
        var ripartenze = 0
        while (true) {
            // Checked before every connection, so a pause or removal made during a wait is
            // honoured.
            if (fermata(v)) {
                viaSeCestinata(v)
                return false
            }
            val intestazioni =
                if (prodotto > 0L) mapOf("Range" to "bytes=$prodotto-") else emptyMap()
            val uscita = try {
                rete.apri(v.url, intestazioni)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Any other failure to open the connection is treated as a network pause.
                return pausaRete(v, inizio, tentativi)
            }
            // Published so chiudiAperta can close the connection from another thread; the finally
            // block clears it.
            aperta = DownloadUtils.chiave(v) to uscita
            var attesa: Long? = null
            try {
                // Checked again, because the entry may have been paused or removed while the
                // connection was opening.
                if (fermata(v)) {
                    viaSeCestinata(v)
                    return false
                }
                // The status, the headers and the requested offset together choose one of five
                // outcomes: append, restart, already complete, out of range, or error.
                val esito = DownloadUtils.esitoRisposta(uscita.status, uscita.headers, prodotto)
                // true: si continua il file; false: si riscrive da capo; null: nuova connessione.
                val riprendi: Boolean? = when (esito) {
                    is Scaricati.Ripresa.Accoda -> {
                        connesso = true
                        passa(v, "in_corso") { it.copy(dimensione = esito.totale) }
                        true
                    }
                    is Scaricati.Ripresa.DaCapo -> {
                        // A restart with bytes already on disk is reported with motivo "da_capo"
                        // and the status code; a fresh start has no motivo.
                        val era = prodotto > 0L
                        prodotto = 0L
                        connesso = true
                        passa(
                            v,
                            "in_corso",
                            if (era) "da_capo" else null,
                            tentativi = if (era) uscita.status else null,
                        ) { it.copy(dimensione = esito.totale) }
                        false
                    }
                    Scaricati.Ripresa.Completo -> {
                        // Nothing is left to fetch, so the entry is finished with whatever length
                        // is on disk.
                        val fine = lunghezzaDi(v)
                        val finita = passa(v, "finito") { it.copy(scaricati = fine) }
                        if (finita != null) {
                            try { depositoCorrente.finito(finita) } catch (_: Exception) { }
                            suLetture(finita)
                        }
                        return false
                    }
                    Scaricati.Ripresa.FuoriRange -> {
                        // 416: si butta il file e si riparte da capo, una volta sola.
                        cancellaFileSeLibero(voce(v.id, v.profilo) ?: v)
                        aggiorna(v.id, v.profilo) { it.copy(scaricati = 0L) }
                        prodotto = 0L
                        ripartenze++
                        if (ripartenze > 1) {
                            interrompi(v, "http 416", 416)
                            return false
                        }
                        null
                    }
                    is Scaricati.Ripresa.Errore -> {
                        val codice = esito.codice
                        // 451: link scaduto, riprovare non serve.
                        if (codice == 451) {
                            interrompi(v, "scaduta", codice)
                            return false
                        }
                        // Closed now, before any wait, as well as again in finally.
                        uscita.close()
                        // 451–453 and 511–512 never wait, and 509 and 458 always wait; any other
                        // code from 400 up asks occupata, where a failure counts as no, and codes
                        // below 400 never wait. Example: 503 waits only if occupata returns true.
                        val attendere = if (codice !in 451..453 && codice !in 511..512) {
                            when {
                                codice == 509 || codice == 458 -> true
                                codice >= 400 -> try {
                                    occupata(v, codice)
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (_: Exception) {
                                    false
                                }
                                else -> false
                            }
                        } else false
                        if (!attendere) {
                            interrompi(v, "http $codice", codice)
                            return false
                        }
                        attese++
                        val occupataDa = voce(v.id, v.profilo)?.occupataDa ?: 0L
                        // Al più 15 attese, e non oltre un'ora dalla prima.
                        if (attese > 15 ||
                            (occupataDa > 0L && System.currentTimeMillis() - occupataDa >= 3600000L)
                        ) {
                            interrompi(v, "occupata", codice)
                            return false
                        }
                        // occupataDa is stamped only on the first wait, so the one-hour limit
                        // counts from that moment.
                        val inAttesa = passa(v, "in_attesa_connessione", "http $codice", tentativi = codice) {
                            it.copy(
                                attese = attese,
                                scaricati = prodotto,
                                occupataDa = if (it.occupataDa > 0L) it.occupataDa else System.currentTimeMillis(),
                            )
                        }
                        if (inAttesa != null) suLetture(inAttesa)
                        // The delay depends on attese: the first wait uses index 0, and the fifth
                        // and every later wait use index 4.
                        attesa = DownloadUtils.ATTESE_CONNESSIONE_MS[(attese - 1).coerceIn(0, 4)]
                        // Null means no body is read, so the loop reconnects after the wait.
                        null
                    }
                }
                if (riprendi != null) {
                    // The expected total just stored from the response; -1 when there is none, and
                    // any non-positive value skips the short-body check.
                    val attesi = voce(v.id, v.profilo)?.dimensione ?: -1L
                    // A response without a body is treated as a network problem.
                    val corpo = uscita.corpo ?: return pausaRete(v, inizio, tentativi)
                    // When riprendi is true the body is appended at prodotto; when it is false the
                    // file is rewritten from 0.
                    val (letti, letto) = leggiCorpo(prodotto, depositoCorrente, v, riprendi, corpo)
                    when (letto) {
                        Letto.FINITO -> {
                            if (fermata(v)) {
                                viaSeCestinata(v)
                                return false
                            }
                            // Il server ha chiuso prima della fine del file.
                            if (attesi > 0L && letti < attesi) {
                                aggiorna(v.id, v.profilo) { it.copy(scaricati = letti) }
                                return pausaRete(v, inizio, tentativi)
                            }
                            val finita = passa(v, "finito") { it.copy(scaricati = letti) }
                            if (finita != null) {
                                try { depositoCorrente.finito(finita) } catch (_: Exception) { }
                                suLetture(finita)
                            }
                            return false
                        }
                        Letto.FERMATO -> {
                            // Stopped by a pause or a removal: a removed entry has its file
                            // deleted, while a paused one gets scaricati synced with the disk.
                            if (voce(v.id, v.profilo) == null) {
                                viaSeCestinata(v)
                            } else {
                                val lunghezza = lunghezzaDi(v)
                                aggiorna(v.id, v.profilo) { it.copy(scaricati = lunghezza) }
                            }
                            return false
                        }
                        Letto.SPAZIO -> {
                            // The bytes written so far are saved before the entry is interrupted
                            // for lack of space.
                            aggiorna(v.id, v.profilo) { it.copy(scaricati = letti) }
                            interrompi(v, "spazio", null)
                            return false
                        }
                        Letto.RETE -> {
                            // After a read error, the length on disk is kept and the stop counts
                            // as a network pause.
                            val lunghezza = lunghezzaDi(v)
                            aggiorna(v.id, v.profilo) { it.copy(scaricati = lunghezza) }
                            return pausaRete(v, inizio, tentativi)
                        }
                    }
                }
            } finally {
                // Runs on every exit, early returns included: the connection is no longer exposed,
                // and it is closed.
                aperta = null
                uscita.close()
            }
            val ms = attesa
            if (ms != null) {
                // Si scartano gli squilli vecchi prima di aspettare.
                while (sveglia.tryReceive().isSuccess) { }
                // There is no wait if the entry has been paused or removed; a signal on sveglia
                // ends the wait early.
                if (!fermata(v)) attendi(ms)
            }
        }
    }

    // Copia il corpo della risposta nel deposito; torna i byte del file e come è finita la lettura.
    internal suspend fun leggiCorpo(
        da: Long,
        deposito: Deposito,
        v: Scaricato,
        riprendi: Boolean,
        corpo: InputStream,
    ): Pair<Long, Letto> = coroutineScope {
        // Starts from da when appending and from 0 otherwise, and asks the deposit for a writer at
        // that offset.
        var letti = if (riprendi) da else 0L
        val scrittura = deposito.scrivi(v, letti)
        // Exposed so viaSeCestinata can delete the file by this uri if the entry is removed
        // mid-download.
        uriScritto = scrittura.uri
        scrittura.use {
            val buf = ByteArray(65536)
            while (true) {
                // Cancellation is checked before every read, so a cancelled coroutine stops
                // between 64 KiB blocks and the exception reaches scaricaUna.
                ensureActive()
                if (fermata(v)) return@coroutineScope letti to Letto.FERMATO
                // Only an IOException from reading counts as a network error; exceptions from
                // writing propagate to the caller.
                val n = try { corpo.read(buf) } catch (_: IOException) { return@coroutineScope letti to Letto.RETE }
                if (n < 0) break
                // Before every block the space is checked against the 80% rule in cePosto; a block
                // that would cross that limit is not written.
                if (!cePosto(deposito, n.toLong())) return@coroutineScope letti to Letto.SPAZIO
                it.out.write(buf, 0, n)
                letti += n
            }
        }
        letti to Letto.FINITO
    }

    /**
     * Un download, con il conto delle connessioni. Se viene annullato, la voce
     * ancora attiva va in pausa col motivo dato da [sistema].
     */
    suspend fun scaricaUna(
        v: Scaricato,
        sistema: () -> String,
        suLetture: suspend (Scaricato) -> Unit,
    ): Boolean {
        // Raised before the download starts and lowered in finally, whether the download returns,
        // fails or is cancelled.
        synchronized(chiave) { attivi++ }
        connesso = false
        try {
            return scarica(v, suLetture)
        } catch (e: CancellationException) {
            // On cancellation, an entry that is still running or waiting is paused with its size
            // on disk and the reason from sistema ("sistema" if that call fails); the cancellation
            // is then rethrown.
            val ora = voce(v.id, v.profilo)
            if (ora != null && (ora.stato == "in_corso" || ora.stato == "in_attesa_connessione" ||
                    ora.stato == "in_attesa")
            ) {
                val lunga = try { deposito(ora.cartella).lunghezza(ora) } catch (_: Exception) { null }
                val motivo = try { sistema() } catch (_: Exception) { "sistema" }
                passa(ora, "in_pausa", motivo) { if (lunga != null) it.copy(scaricati = lunga) else it }
            }
            throw e
        } finally {
            // If a response was accepted during this run, the close time is stamped here, under
            // the lock.
            synchronized(chiave) {
                attivi--
                if (connesso) chiusoA = System.currentTimeMillis()
            }
            aperta = null
        }
    }

    // Aggiorna la lista in memoria, poi la scrive su disco passando da un file ".nuovo".
    fun scrivi(lista: List<Scaricato>): Boolean {
        // Memory is updated first, so voci reflects the change even when the write fails.
        voci = lista
        return try {
            indice.parentFile?.mkdirs()
            val nuovo = File(indice.path + ".nuovo")
            // The list is written to a ".nuovo" sibling and then renamed, so a write that stops
            // partway leaves the previous index in place.
            nuovo.writeText(Xui.serializza(lista.map { it.mappa() }))
            if (nuovo.renameTo(indice)) true
            else {
                // If the rename fails, the old index is deleted and the rename tried again; if the
                // delete fails, false is returned.
                if (!indice.delete()) return false
                nuovo.renameTo(indice)
            }
        } catch (_: Exception) { false }
    }

    fun spazioDi(lista: List<Scaricato>): Long {
        // Adds up the on-disk sizes of the given entries; unknown or failing lengths count as 0.
        var totale = 0L
        for (v in lista) {
            val l = try { deposito(v.cartella).lunghezza(v) } catch (_: Exception) { null }
            totale += (l ?: 0L).coerceAtLeast(0L)
        }
        return totale
    }

    /** Toglie le voci finite il cui file non c'è più. */
    fun togliSparite() {
        // Only finished entries in an available deposit that reports the file as gone are
        // selected; a deposit that is unavailable or fails keeps its entries.
        val sparite = voci.filter { v ->
            v.stato == "finito" && try {
                val d = deposito(v.cartella)
                d.disponibile() && d.sparito(v)
            } catch (_: Exception) {
                false
            }
        }
        if (sparite.isEmpty()) return
        val chiavi = sparite.map { it.profilo + "|" + it.id }.toSet()
        cambia { lista -> lista.filterNot { (it.profilo + "|" + it.id) in chiavi } }
        for (v in sparite) {
            // Listeners receive a copy with stato "sparita"; that state is never stored in the
            // list.
            try { suCambio(v.copy(stato = "sparita"), null) } catch (_: Exception) { }
        }
    }

    fun ultimaDelGiro(): Scaricato? {
        // Looks up the key from the last pick, in "profilo|id" form, in the current list; null if
        // that entry is gone.
        val u = ultima ?: return null
        return voci.find { it.profilo + "|" + it.id == u }
    }

    // Come è finita la lettura del corpo.
    enum class Letto { FINITO, FERMATO, SPAZIO, RETE }

    data class Spostamento(val spostate: Int, val rimaste: Int, val senzaSpazio: Boolean = false,
        val assente: Boolean = false)
}
