package top.comunicazione.player.core

import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.android.Applicazione

/**
 * Pulizia delle registrazioni orfane sul dispositivo (vedi [RegistrazioniProfilo]). Le richieste
 * passano dal canale [richieste] e le consuma un solo ciclo alla volta: una richiesta che arriva
 * mentre la pulizia è in corso viene raccolta nel giro successivo.
 *
 * [adesso] pulisce subito, [chiedi] accoda una richiesta. Le cancellazioni passano dal gestore.
 */
class PuliziaOrfani(
    val app: Applicazione,
) {
    // Canale di conflazione: le richieste si uniscono (una sola in sospeso). avviata vale finché
    // gira il ciclo che le consuma, così chiedi() non ne avvia un secondo
    val richieste = Channel<Unit>(Channel.CONFLATED)

    @Volatile
    var avviata = false

    /**
     * Pulisce subito, nel thread chiamante: cancella le voci dei profili non più vivi e i file
     * scaricati che nessuna voce dell'indice conosce
     */
    fun adesso() {
        val lista = app.archivio.lista()
        val attiva = app.archivio.selezionata()
        val grezzo = app.memoria.get("playlistsData")?.trim()

        // Archivio vuoto ma liste salvate non vuote: non si può dire quali profili siano vivi
        val vivi: (String) -> Set<Int>?
        if (lista.isEmpty() && !grezzo.isNullOrEmpty() && grezzo != "[]") {
            // With an empty archive but non-empty saved lists, null marks no profile set as known,
            // so no index entry is treated as dead in this pass.
            vivi = { null }
        } else {
            val nomi = LinkedHashMap<String, Playlist>()
            for (p in lista) {
                // On duplicate playlist names, the first playlist in the archive wins.
                if (!nomi.containsKey(p.playlistName)) nomi[p.playlistName] = p
            }
            // The selected playlist keeps its entries alive even when it is missing from the
            // archive list.
            if (attiva != null && !nomi.containsKey(attiva.playlistName)) {
                nomi[attiva.playlistName] = attiva
            }
            vivi = { nome -> nomi[nome]?.let { RegistrazioniProfilo.profiliDi(it) } ?: emptySet() }
        }

        // If the volume folders cannot be listed, no loose files are swept, but dead entries are
        // still removed.
        val cartelle = try {
            app.scarica.cartelleVolumi().map { File(it.first, "scaricati") }
        } catch (_: Exception) {
            emptyList()
        }

        val gestore = app.scarica.gestore
        // No cleanup runs while the manager is moving files.
        val riepilogo = if (!gestore.spostando) {
            val candidati = cartelle
                .flatMap { cartella ->
                    try {
                        cartella.listFiles()?.toList() ?: emptyList()
                    } catch (_: Exception) {
                        emptyList()
                    }
                }
                .filter { f ->
                    try {
                        f.isFile && RegistrazioniProfilo.NOME_DOWNLOAD.matches(f.name)
                    } catch (_: Exception) {
                        false
                    }
                }

            // Voci di profili non più vivi, o senza numero di profilo
            val morte = gestore.voci.filter { v ->
                val profili = vivi(RegistrazioniProfilo.listaDi(v).orEmpty())
                if (profili == null) {
                    false
                } else {
                    // The profile number is the text after the last '#'. For example, "Rock#3"
                    // gives 3. A key with no '#' or with "Rock#x" gives null, so the entry counts
                    // as dead.
                    val numero = if ('#' in v.profilo) v.profilo.substringAfterLast('#').toIntOrNull() else null
                    numero == null || numero !in profili
                }
            }

            var liberati = 0L
            for (v in morte) {
                // The length is read before deleting because after a successful delete
                // lunghezzaFile returns null.
                val lunghezza = gestore.lunghezzaFile(v) ?: 0L
                try { gestore.cancella(v.id, v.profilo) } catch (_: Exception) { }
                // Bytes are counted only when the file is really gone after the delete attempt.
                if (gestore.lunghezzaFile(v) == null) liberati += lunghezza
            }

            // A move may have started while entries were being deleted. In that case the file
            // sweep is skipped and only the entries are reported.
            if (gestore.spostando) {
                RegistrazioniProfilo.Tolti(morte, emptyList(), liberati)
            } else {
                // Percorsi canonici di tutti i file che l'indice conosce
                val assoluti = gestore.voci
                    .filter { it.cartella.startsWith("/") }
                    .map { RegistrazioniProfilo.canonico(File(File(it.cartella, it.file).path)) }
                val relativi = gestore.voci
                    .filter { !it.cartella.startsWith("/") }
                    .mapNotNull { v ->
                        val identita = try {
                            gestore.deposito(v.cartella).identita(v)
                        } catch (_: Exception) {
                            null
                        }
                        identita?.let { RegistrazioniProfilo.canonico(File(it)) }
                    }
                // Paths are compared in canonical form so that different spellings of the same
                // file still match an index entry.
                val noti = (assoluti + relativi).toSet()

                val file = ArrayList<File>()
                for (f in candidati) {
                    if (RegistrazioniProfilo.canonico(f) !in noti) {
                        val lunghezza = try { f.length() } catch (_: Exception) { 0L }
                        // Only files whose delete succeeded are reported and counted in the freed
                        // bytes.
                        val cancellato = try { f.delete() } catch (_: Exception) { false }
                        if (cancellato) {
                            file.add(f)
                            liberati += lunghezza
                        }
                    }
                }
                RegistrazioniProfilo.Tolti(morte, file, liberati)
            }
        } else {
            RegistrazioniProfilo.Tolti(emptyList(), emptyList(), 0L)
        }

        if (riepilogo.voci.isNotEmpty() || riepilogo.file.isNotEmpty()) {
            // Diagnostico senza il nome della lista
            app.azione("scarica", "orfani: ${riepilogo.voci.size} voci, ${riepilogo.file.size} file")
            // Solo conteggi, senza identificare la lista
            try {
                app.telemetria.track(
                    "download",
                    linkedMapOf(
                        "stato" to "orfano",
                        "voci" to riepilogo.voci.size,
                        "file" to riepilogo.file.size,
                        "byte" to riepilogo.byte,
                    ),
                )
            } catch (_: Exception) { }
        }
    }

    /**
     * La frase d'avviso sulle registrazioni del dispositivo della lista [lista]; null se l'indice
     * dei download non c'è
     */
    fun avvisoLista(lista: String): String? {
        // Nessun indice vuol dire niente da cancellare
        if (!indice().exists()) return null
        val gestore = app.scarica.gestore
        val riepilogo = RegistrazioniProfilo.riepilogoDi(
            gestore.voci,
            { v -> gestore.lunghezzaFile(v) },
            { v -> RegistrazioniProfilo.listaDi(v) == lista },
        )
        return RegistrazioniProfilo.frase(riepilogo, "Questa lista ha {registrazioni}: verrà cancellata dal dispositivo", "Questa lista ha {registrazioni}: verranno cancellate dal dispositivo")
    }

    /**
     * Dimentica la scelta del profilo [n] della lista [lista] e ne cancella dal dispositivo le
     * registrazioni (in IO), poi richiede la pulizia degli orfani
     */
    suspend fun cancellaDelProfilo(lista: String, n: Int) {
        // The choice is forgotten even when there is no download index.
        try { app.scarica.dimenticaScelta("$lista#$n") } catch (_: Exception) { }
        if (!indice().exists()) return
        withContext(Dispatchers.IO) {
            val gestore = app.scarica.gestore
            val profilo = "$lista#$n"
            val cancellate = RegistrazioniProfilo.cancellaDi(gestore) { it.profilo == profilo }
            if (cancellate.isNotEmpty()) {
                app.azione("scarica", "profilo $n cancellato: ${cancellate.size} registrazioni")
            }
        }
        // Un altro giro per gli orfani rimasti
        chiedi()
    }

    /**
     * Dimentica le scelte della lista [lista] e ne cancella dal dispositivo le registrazioni (in IO),
     * poi richiede la pulizia degli orfani
     */
    suspend fun cancellaDellaLista(lista: String) {
        try { app.scarica.dimenticaSceltePerLista(lista) } catch (_: Exception) { }
        if (!indice().exists()) return
        withContext(Dispatchers.IO) {
            val gestore = app.scarica.gestore
            val cancellate = RegistrazioniProfilo.cancellaDi(gestore) { RegistrazioniProfilo.listaDi(it) == lista }
            if (cancellate.isNotEmpty()) {
                app.azione("scarica", "lista tolta: ${cancellate.size} registrazioni")
            }
        }
        // Un altro giro per gli orfani rimasti
        chiedi()
    }

    /**
     * Accoda una richiesta di pulizia e, se non gira già, avvia in IO il ciclo che le consuma
     */
    fun chiedi() {
        if (!indice().exists()) return
        // The request is sent before the flag check. A loop that is already running then does one
        // more pass, and several requests collapse into one.
        richieste.trySend(Unit)
        // Checking and setting the flag under the lock ensures that only one consuming loop is
        // launched.
        synchronized(this) {
            if (avviata) return
            avviata = true
        }
        app.scope.launch(Dispatchers.IO) {
            try {
                // This loop ends only when the channel closes or the coroutine is cancelled.
                for (ignorata in richieste) {
                    // Any other failure is swallowed so that one bad pass does not stop later
                    // ones.
                    try {
                        adesso()
                    } catch (d: CancellationException) {
                        // La cancellazione della coroutine deve risalire
                        throw d
                    } catch (_: Exception) { }
                }
            } finally {
                // Clearing the flag lets a later chiedi() start a new loop.
                synchronized(this@PuliziaOrfani) { avviata = false }
            }
        }
    }

    fun indice(): File = File(app.filesDir, "scaricati/indice.json")

    /** Le registrazioni del dispositivo del profilo [profilo] della lista [lista] */
    fun riepilogo(lista: String, profilo: Int): RegistrazioniProfilo.Riepilogo {
        // With no index there is nothing on the device, so the summary is zero.
        if (!indice().exists()) return RegistrazioniProfilo.Riepilogo(0, 0)
        val gestore = app.scarica.gestore
        val chiave = "$lista#$profilo"
        return RegistrazioniProfilo.riepilogoDi(
            gestore.voci,
            { v -> gestore.lunghezzaFile(v) },
            { v -> v.profilo == chiave },
        )
    }
}
