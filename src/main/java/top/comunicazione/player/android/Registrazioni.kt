/*
 * Runs the recordings part of the settings: choosing the folder recordings are saved to, moving or
 * deleting recordings, and showing the space each profile uses. The Compose state fields drive the
 * UI. applica and the two private chiedi methods fill domanda, testoDomanda turns it into text,
 * and rispondi acts on the user's answer and then calls ricalcola, which rebuilds occupato in the
 * background. Declining a move chains into a second question about deleting the old copies. With
 * neverEqualPolicy, every assignment to these fields notifies readers, even when the new value
 * equals the old one.
 */
package top.comunicazione.player.android

import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.RegistrazioniProfilo
import top.comunicazione.player.core.Scaricati
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.sposta

class Registrazioni(val app: Applicazione, val scope: CoroutineScope) {
    /**
     * Called by the Cartella option when the app is installed. It does nothing until the host
     * assigns it.
     */
    var apriSelettore: () -> Unit = {}
    var chiediPermesso: () -> Unit = {}

    /**
     * The confirmation currently waiting for an answer. n is a count of recordings and byte is
     * their total size.
     */
    sealed class Domanda {
        /**
         * Unlike the other cases, byte comes before n here, and chiediCancellaTutte passes its
         * arguments in this order.
         */
        class CancellaTutte(val byte: Long, val n: Int) : Domanda()
        /**
         * profilo is handed straight to cancellaTutte. chiediCancellaProfilo always fills it with
         * the profile in use.
         */
        class CancellaProfilo(val n: Int, val byte: Long, val profilo: String?) : Domanda()
        /**
         * Carries no size, because its question text only uses n.
         */
        class CancellaVecchie(val n: Int, val profilo: String, val da: String) : Domanda()
        class Sposta(val profilo: String, val da: String, val a: String, val n: Int, val byte: Long) : Domanda()
    }

    /** La domanda chiede di spostare, cancellare dalla vecchia cartella o cancellare del tutto */
    var domanda by mutableStateOf<Domanda?>(null, neverEqualPolicy())
    /** Lo spostamento in corso: registrazioni spostate e totale */
    var spostamento by mutableStateOf<Pair<Int, Int>?>(null, neverEqualPolicy())
    /** Il menu delle cartelle è aperto */
    var tendina by mutableStateOf(false, neverEqualPolicy())
    /** Lo spazio occupato da ogni profilo */
    var occupato by mutableStateOf<Map<String, Scaricati.Occupato>>(emptyMap(), neverEqualPolicy())

    /** Esegue [f] sul dispatcher dell'I/O. */
    private suspend fun <T> io(f: () -> T): T = withContext(Dispatchers.IO) { f() }

    /** Spazio occupato dalle registrazioni [voci], in byte. */
    private fun spazio(voci: List<Scaricato>): Long {
        // Adds up each file's length. A length that throws or is null counts as 0, and so does a
        // negative one. For example, lengths 100, null and -1 give 100.
        val gestore = app.scarica.gestore
        return voci.sumOf { v ->
            val lunghezza = (try {
                gestore.deposito(v.cartella).lunghezza(v)
            } catch (e: Exception) {
                null
            }) ?: 0L
            if (lunghezza >= 0L) lunghezza else 0L
        }
    }

    /**
     * k is the key of the newly chosen folder. Nothing happens if no profile is active.
     */
    fun applica(k: String) {
        val scarica = app.scarica
        val profilo = scarica.profilo() ?: return
        val da = scarica.cartellaInUso()
        // Picking the folder already in use does nothing only if a choice is already remembered.
        // Otherwise the default folder still gets saved explicitly.
        if (k == da && scarica.cartellaScelta(profilo) != null) return
        // The filter ignores each item, so the list is either every recording in the old folder or
        // empty when k equals da.
        val daSpostare = scarica.gestore.daSpostare(profilo, da).filter { k != da }
        // Ricorda la cartella scelta per il profilo in uso
        val attuale = scarica.profilo()
        // The profile is read a second time, and the choice is remembered under the key
        // scarica_cartella|<profile>.
        if (attuale != null) {
            scarica.app.memoria.set("scarica_cartella|$attuale", k)
            scarica.scelte++
            scarica.sceltaRicordata(attuale, true)
            // The log line uses a label instead of the raw key, except for the two public folders,
            // which are logged as they are.
            scarica.app.azione(
                "impostazioni",
                "registrazioni in " + when {
                    k.startsWith("saf:") -> "cartella scelta"
                    k != "pubblica:download" && k != "pubblica:film" && !k.startsWith("saf:") -> "cartella dell'app"
                    else -> k
                },
            )
        }
        // With nothing to move, saving the choice is the whole job.
        if (daSpostare.isEmpty()) {
            suAvviso("Impostazioni salvate")
            return
        }
        app.scope.launch {
            // The availability check and the size sum both touch storage, so they run together on
            // the IO dispatcher before any question is shown.
            val (disponibile, byte) = io { Pair(app.scarica.gestore.cartellaDisponibile(da), spazio(daSpostare)) }
            // If the old folder is missing, a notice replaces the move question and the recordings
            // stay where they are.
            if (!disponibile) {
                app.azione("impostazioni", "registrazioni: cartella di prima assente")
                suAvviso(RegistrazioniProfilo.quante(daSpostare.size, "La cartella di prima non è disponibile: la registrazione resta lì", "La cartella di prima non è disponibile: le registrazioni restano lì"))
                return@launch
            }
            domanda = Domanda.Sposta(profilo, da, k, daSpostare.size, byte)
        }
    }

    /** Il testo della domanda, con il numero delle registrazioni e lo spazio */
    fun testoDomanda(domanda: Domanda): String = when (domanda) {
        is Domanda.Sposta ->
            RegistrazioniProfilo.domanda(
                domanda.n, domanda.byte,
                "Spostare la registrazione ({spazio}) nella cartella nuova?",
                "Spostare le {n} registrazioni ({spazio}) nella cartella nuova?",
            )
        is Domanda.CancellaProfilo ->
            RegistrazioniProfilo.domanda(
                domanda.n, domanda.byte,
                "Cancellare la registrazione di questo profilo ({spazio})?",
                "Cancellare le {n} registrazioni di questo profilo ({spazio})?",
            )
        is Domanda.CancellaTutte ->
            RegistrazioniProfilo.domanda(
                domanda.n, domanda.byte,
                "Cancellare l'unica registrazione di questo dispositivo ({spazio})?",
                "Cancellare tutte le {n} registrazioni di questo dispositivo ({spazio})?",
            )
        is Domanda.CancellaVecchie -> RegistrazioniProfilo.quante(domanda.n, "Cancellarla?", "Cancellarle?")
    }

    /**
     * Reads and then clears domanda before acting, so a second call for the same question finds
     * null and returns.
     */
    fun rispondi(risponde: Boolean) {
        val domanda = domanda ?: return
        this.domanda = null
        val app = app
        when (domanda) {
            is Domanda.Sposta -> {
                // Saying no to the move asks instead whether to delete the copies left in the old
                // folder.
                if (!risponde) {
                    this.domanda = Domanda.CancellaVecchie(domanda.n, domanda.profilo, domanda.da)
                    return
                }
                app.azione("impostazioni", "registrazioni sposta ${domanda.n}")
                // Progress starts at 0 of n, and the callback below replaces it with the done and
                // total counts as the move goes on.
                spostamento = 0 to domanda.n
                app.scope.launch {
                    val esito = try {
                        app.scarica.gestore.sposta(domanda.da, domanda.a, domanda.profilo) { fatte, tot ->
                            spostamento = fatte to tot
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        null
                    }
                    spostamento = null
                    // Counts what is still in the old folder after the attempt, whatever the
                    // outcome was.
                    val resto = app.scarica.gestore.daSpostare(domanda.profilo, domanda.da).size
                    // The checks run in order: old folder missing, then no space with nothing
                    // moved, then leftovers, then success. For example, if 2 of 5 fail, resto is 2
                    // and the message reports 2 recordings not moved.
                    val messaggio = when {
                        esito != null && esito.assente ->
                            RegistrazioniProfilo.quante(resto, "La cartella di prima non è disponibile: la registrazione resta lì", "La cartella di prima non è disponibile: le registrazioni restano lì")
                        esito != null && esito.senzaSpazio && esito.spostate == 0 ->
                            RegistrazioniProfilo.quante(resto, "Nella cartella nuova non c'è spazio: la registrazione resta dov'è", "Nella cartella nuova non c'è spazio: le registrazioni restano dove sono")
                        resto > 0 ->
                            RegistrazioniProfilo.quante(resto, "1 registrazione non spostata: è rimasta nella cartella di prima", "{n} registrazioni non spostate: sono rimaste nella cartella di prima")
                        else ->
                            RegistrazioniProfilo.quante(domanda.n, "Registrazione spostata", "Registrazioni spostate")
                    }
                    suAvviso(messaggio)
                    ricalcola()
                }
            }
            is Domanda.CancellaVecchie -> {
                // Unlike the move, this branch works on the calling thread, with no IO dispatcher.
                if (!risponde) return
                // The list is queried again when the user answers instead of being taken from the
                // question, so it reflects the current state.
                val da = app.scarica.gestore.daSpostare(domanda.profilo, domanda.da)
                if (!app.scarica.gestore.cartellaDisponibile(domanda.da)) {
                    suAvviso(RegistrazioniProfilo.quante(da.size, "La cartella di prima non è disponibile: la registrazione resta lì", "La cartella di prima non è disponibile: le registrazioni restano lì"))
                    return
                }
                // Each recording is deleted by its id together with its profile.
                da.forEach { app.scarica.gestore.cancella(it.id, it.profilo) }
                app.azione("impostazioni", "registrazioni vecchie cancellate ${da.size}")
                suAvviso(RegistrazioniProfilo.quante(da.size, "Registrazione cancellata", "Registrazioni cancellate"))
                ricalcola()
            }
            is Domanda.CancellaProfilo ->
                if (risponde) {
                    // The count that cancellaTutte returns, not the n in the question, goes into
                    // the log and the notice.
                    val cancellate = app.scarica.gestore.cancellaTutte(domanda.profilo)
                    app.azione("impostazioni", "registrazioni del profilo cancellate $cancellate")
                    suAvviso(RegistrazioniProfilo.quante(cancellate, "Registrazione cancellata", "Registrazioni cancellate"))
                    ricalcola()
                }
            is Domanda.CancellaTutte ->
                if (risponde) {
                    // Passing null here is the all-recordings case, as opposed to a single
                    // profile.
                    val cancellate = app.scarica.gestore.cancellaTutte(null)
                    app.azione("impostazioni", "registrazioni tutte cancellate $cancellate")
                    suAvviso(RegistrazioniProfilo.quante(cancellate, "Registrazione cancellata", "Registrazioni cancellate"))
                    ricalcola()
                }
        }
    }

    /**
     * Collects the active profile's entries by matching the profile field exactly. If there are
     * none, a notice is shown instead of a question.
     */
    private fun chiediCancellaProfilo() {
        val app = app
        val profilo = app.scarica.profilo() ?: return
        val da = app.scarica.gestore.voci.filter { it.profilo == profilo }
        if (da.isEmpty()) {
            suAvviso("Nessuna registrazione da cancellare")
        } else {
            app.scope.launch {
                // The size is computed on IO, and the question appears only once it is known.
                val byte = io { spazio(da) }
                domanda = Domanda.CancellaProfilo(da.size, byte, profilo)
            }
        }
    }

    /**
     * Same flow as chiediCancellaProfilo, over every entry regardless of profile.
     */
    private fun chiediCancellaTutte() {
        val app = app
        val da = app.scarica.gestore.voci
        if (da.isEmpty()) {
            suAvviso("Nessuna registrazione da cancellare")
        } else {
            app.scope.launch {
                val byte = io { spazio(da) }
                domanda = Domanda.CancellaTutte(byte, da.size)
            }
        }
    }

    /**
     * Builds the option list again on each call from the current folder and the occupato snapshot.
     */
    fun sezione(installato: Boolean): SezioneImp =
        SezioneImp("registrazioni", "Registrazioni", opzioni = buildList {
            val app = app
            val cartella = app.scarica.cartellaInUso()
            val occupato = occupato
            add(
                OpzioneImp(
                    "Cartella",
                    "In una cartella pubblica le registrazioni restano anche se disinstalli l'app e sono visibili alle altre app",
                    "imp-reg-cartella", valore = app.scarica.nomeCartella(cartella),
                ) {
                    // When installed, the system picker is opened. Otherwise the dropdown is shown
                    // by setting tendina.
                    if (installato) {
                        apriSelettore()
                    } else {
                        tendina = true
                    }
                },
            )
            // Offered only when the system can open the folder picker.
            if (installato &&
                (cartella == "pubblica:download" || cartella == "pubblica:film" || cartella.startsWith("saf:"))
            ) {
                // Checks whether any activity can handle the folder-tree picker. An exception
                // counts as not openable, and then the app-folder option is left out.
                val apribile = try {
                    Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                        .resolveActivity(app.packageManager) != null
                } catch (e: Exception) {
                    false
                }
                if (apribile) {
                    add(
                        OpzioneImp(
                            "Usa la cartella dell'app", null, "imp-reg-app",
                        ) { applica(app.scarica.cartellaPredefinita()) },
                    )
                }
            }
            // Sums bytes and counts over all profiles. An empty map gives the default Occupato.
            val totale = occupato.values.fold(Scaricati.Occupato()) { somma, o ->
                Scaricati.Occupato(somma.byte + o.byte, somma.numero + o.numero)
            }
            add(OpzioneImp("Spazio occupato", id = "imp-reg-spazio", valore = app.scarica.testoOccupato(totale)))
            // The space taken by each profile
            occupato.forEach { (chiave, occupatoProfilo) ->
                val scarica = app.scarica
                // Keys look like playlist#n. For example, "Casa#2" gives the playlist "Casa" and
                // profile 2. A key with no '#' or a non-numeric tail gives profile 0.
                val playlistProfilo = chiave.substringBeforeLast('#')
                val profilo = chiave.substringAfterLast('#').toIntOrNull() ?: 0
                val playlist = scarica.app.archivio.lista().firstOrNull { it.playlistName == playlistProfilo }
                // Falls back to "Profilo n" when the playlist isn't found or the profile name is
                // blank.
                val nomeProfilo = playlist
                    ?.let { Profili.elenco(it.extra).firstOrNull { p -> p.n == profilo }?.nome }
                    ?.takeIf { it.isNotBlank() }
                    ?: "Profilo $profilo"
                // Recordings of the selected playlist show only the profile name. Others also show
                // their playlist.
                val nome = if (playlistProfilo == scarica.app.archivio.selezionata()?.playlistName) nomeProfilo else "$nomeProfilo · $playlistProfilo"
                add(
                    OpzioneImp(
                        nome, id = "imp-reg-spazio-$chiave", valore = scarica.testoOccupato(occupatoProfilo),
                    ),
                )
            }
            // Both delete options are always offered. An empty list is handled later with a
            // notice.
            add(
                OpzioneImp(
                    "Cancella le registrazioni di questo profilo", id = "imp-reg-cancella-profilo",
                ) { chiediCancellaProfilo() },
            )
            add(
                OpzioneImp(
                    "Cancella tutte le registrazioni", id = "imp-reg-cancella-tutte",
                ) { chiediCancellaTutte() },
            )
        })

    fun suPermesso(permesso: Boolean) {
        // Holds the folder chosen while permission was being asked. It is cleared before acting,
        // so each permission result applies it at most once.
        val inAttesa = app.scarica.inAttesaDelPermesso ?: return
        app.scarica.inAttesaDelPermesso = null
        if (permesso) {
            applica(inAttesa)
        } else {
            suAvviso("Senza il permesso di scrivere nella memoria la cartella resta quella di prima")
        }
    }

    fun ricalcola() {
        // Runs on the class's own scope, not on app.scope as the move does.
        scope.launch {
            val nuovo = try {
                withContext(Dispatchers.IO) {
                    val gestore = app.scarica.gestore
                    // Drop the entries whose files are gone
                    gestore.togliSparite()
                    val perProfilo = LinkedHashMap<String, Scaricati.Occupato>()
                    for (v in gestore.voci) {
                        // Each entry adds 1 to its profile's count, even when its length can't be
                        // read and adds 0 bytes.
                        val finora = perProfilo[v.profilo] ?: Scaricati.Occupato()
                        val lunghezza = (try {
                            gestore.deposito(v.cartella).lunghezza(v)
                        } catch (e: Exception) {
                            null
                        }) ?: 0L
                        perProfilo[v.profilo] = Scaricati.Occupato(
                            finora.byte + (if (lunghezza >= 0L) lunghezza else 0L),
                            finora.numero + 1,
                        )
                    }
                    // Copies the totals in key order so the per-profile rows appear in a stable
                    // order.
                    val ordinato = LinkedHashMap<String, Scaricati.Occupato>()
                    for ((chiave, valore) in perProfilo.entries.sortedBy { it.key }) {
                        ordinato[chiave] = valore
                    }
                    ordinato
                }
            } catch (e: Exception) {
                // On any failure the previous occupato is kept unchanged.
                return@launch
            }
            occupato = nuovo
        }
    }
}
