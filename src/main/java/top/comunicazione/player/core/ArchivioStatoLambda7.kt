/*
 * Runs one of nineteen actions, chosen by classId, over three captured values f0, f1 and f2, all
 * cast without checks. Most branches act on shared app or screen state and return Unit. Some
 * return a value instead: branch 2 a Triple, branch 13 a Pair, branch 14 a Float and the last
 * branch a Boolean. Each instance must be created with the types its branch expects, or invoke
 * throws ClassCastException.
 */
package top.comunicazione.player.core

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.jvm.internal.Ref
import top.comunicazione.player.android.Applicazione
import top.comunicazione.player.android.ImmagineRigo
import top.comunicazione.player.android.ImmaginiRigo
import top.comunicazione.player.android.ImpostazioniVerticaliStato
import top.comunicazione.player.android.MainActivity
import top.comunicazione.player.android.Ordine
import top.comunicazione.player.android.Registrazioni
import top.comunicazione.player.android.Riproduttore
import top.comunicazione.player.android.SchedaSopra
import top.comunicazione.player.android.SezioneImp
import top.comunicazione.player.android.suAvviso

// Azioni senza argomenti su tre valori catturati, scelte da classId.
@Suppress("UNCHECKED_CAST")
class ArchivioStatoLambda7(
    private val f0: Any?,
    private val f1: Any?,
    private val f2: Any?,
    private val classId: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                val stato = f0 as ArchivioStato
                val riproduci = stato.suRiproduci
                val r = f1 as Registrazione
                val c = f2 as Canale
                val si = stato.serverInfo()
                // Without server info the URL stays empty, and riproduci is still called with the
                // empty string.
                var url = ""
                if (si != null) {
                    // Catch-up: base, utente e password codificati, minuti,
                    // inizio (YYYY-MM-DD:HH-MM), stream; sempre in .ts.
                    val (u, pw) = stato.credenziali()
                    stato.formatoFlusso()
                    val base = Xui.baseStream(si)
                    val utente = Xui.encodeURIComponent(u)
                    val password = Xui.encodeURIComponent(pw)
                    // The regex takes the date and the hour and minute from the start text,
                    // separated by a space or T. For example, a time of 21:30 becomes 21-30 after
                    // the date and a colon.
                    val trovato = Regex("^(\\d{4}-\\d{2}-\\d{2})[ T](\\d{2}):(\\d{2}).*").find(r.start.trim())
                    val inizio = if (trovato != null) {
                        trovato.groupValues[1] + ":" + trovato.groupValues[2] + "-" + trovato.groupValues[3]
                    } else {
                        ""
                    }
                    // The path is base, timeshift, user, password, the recording length in
                    // minutes, the start, and then the stream id with .ts.
                    url = base + "/timeshift/" + utente + "/" + password + "/" + r.minuti + "/" +
                        inizio + "/" + c.streamId + ".ts"
                }
                riproduci(r, c, url)
                Unit
            }
            1 -> {
                (f0 as () -> Any?)()
                val variante = (f2 as GuardaloSu.Voce).variante
                (f1 as (Diretta.Variante) -> Any?)(variante)
                Unit
            }
            2 -> {
                // The Triple holds f0's result, the index of the last visible row before the
                // cursor (or -1), and the cursor. With rows 3 to 8 visible and the cursor at 6 the
                // index is 5; with the cursor at 2 it is -1.
                val primo = (f0 as () -> Any?)()
                val cursore = f2 as State<*>
                val vis = (f1 as LazyListState).layoutInfo.visibleItemsInfo
                    .lastOrNull { it.index < (cursore.value as Number).toInt() }
                Triple(primo, vis?.index ?: -1, (cursore.value as Number).toInt())
            }
            3 -> {
                val s = f1 as SezioneImp
                var id = s.id
                (f0 as Applicazione).azione("impostazioni", "sezione $id")
                // A section with exactly one option pushes that option's page, if it has one,
                // instead of the section. The log line above still shows the section id, because
                // it is written before this replacement.
                s.opzioni.singleOrNull()?.pagina?.let { id = it }
                val stato = f2 as ImpostazioniVerticaliStato
                stato.pila = stato.pila + id
                Unit
            }
            4 -> {
                val dr = (f1 as Ref.FloatRef).element
                val scheda = f0 as XxxStato.Scheda
                // A drag of -75 gives FILM, 80 gives LIVE and 30 keeps the current tab. The
                // callback fires only when the tab changes.
                val atteso = if (dr <= -60.0f) {
                    XxxStato.Scheda.FILM
                } else if (dr >= 60.0f) {
                    XxxStato.Scheda.LIVE
                } else {
                    scheda
                }
                if (atteso != scheda) (f2 as (XxxStato.Scheda) -> Any?)(atteso)
                Unit
            }
            5 -> {
                (f0 as Applicazione).aggiornatore.esegui(f1 as Aggiornamento.Azione, f2 as MainActivity)
                Unit
            }
            6 -> {
                val app = f0 as Applicazione
                val playlist = Ordine.paginaProfiloLista(app, f1 as Applicazione.ModificaProfilo)
                if (playlist != null) {
                    // This needs the draft's n to be non-null, because !! throws otherwise.
                    val n = (f2 as MutableState<GestioneProfili.Bozza>).value.n!!
                    val selezionata = app.archivio.selezionata()?.playlistName
                    val playlistName = playlist.playlistName
                    // Categories open only if the selected playlist is the one the edited profile
                    // belongs to. Otherwise a notice is shown.
                    if (selezionata != playlistName) {
                        suAvviso("Le categorie si scelgono da un profilo di questa lista: entra prima in un suo profilo")
                    } else {
                        app.categorieAperte = Applicazione.CategorieAperte(playlistName, n)
                        app.navigazione.vai(Pagina.CATEGORIE, false)
                    }
                }
                Unit
            }
            7 -> {
                (f2 as MutableState<Boolean>).value = false
                (f0 as Applicazione).azione("home", "ricerca")
                val stato = f1 as HomeStato
                // The search popup in f2 is always closed, but the focus moves to the first row
                // only when there are rows.
                if (stato.righe.isNotEmpty()) {
                    stato.zona = HomeStato.Zona.RIGHE
                    stato.riga = 0
                }
                Unit
            }
            8 -> {
                (f0 as Applicazione).apriEditorProfilo(f1 as Playlist, f2 as Profilo)
                Unit
            }
            9 -> {
                (f2 as MutableState<Any?>).value = null
                val f = f1 as Scaricato
                val app = f0 as Applicazione
                app.azione("scaricati", "cestino ${f.id}")
                app.scarica.gestore.cancella(f.id, f.profilo)
                Unit
            }
            10 -> {
                (f0 as Applicazione).azione("serie", "tap leggi tutto")
                (f1 as SerieScheda.Stato).modale = true
                val tocchi = f2 as MutableIntState
                // The counter goes up on every tap, so code that reads it sees each tap as a
                // change.
                tocchi.intValue = tocchi.intValue + 1
                Unit
            }
            11 -> {
                Ordine.PaginaPlayerVodSalvaUscita(f0 as Riproduttore, f1 as SalvaPosizione, f2 as Applicazione)
                Unit
            }
            12 -> {
                // The exit is reported with true before navigating back.
                Ordine.paginaPlayerRegistrazioneAvvisaUscita(
                    f1 as RichiestaArchivio,
                    f2 as Riproduttore,
                    true,
                )
                (f0 as Applicazione).navigazione.indietro()
                Unit
            }
            13 -> {
                val registrazioni = f0 as Registrazioni
                val disponibile = registrazioni.app.scarica.gestore.cartellaDisponibile(f1 as String)
                val spazio = registrazioni.app.scarica.gestore.spazioDi(f2 as List<Scaricato>)
                Pair(disponibile, spazio)
            }
            14 -> {
                // With no SchedaSopra, this returns f1's value as it is. Otherwise it maps f2's
                // value from the range 0.25 to 1 onto 0 to 1: 0.25 gives 0, 0.625 gives 0.5, 1
                // gives 1, and values below 0.25 stay at 0.
                if (f0 as SchedaSopra? == null) {
                    ((f1 as Animatable<*, *>).value as Number).toFloat()
                } else {
                    ((((f2 as Animatable<*, *>).value as Number).toFloat() - 0.25f) / 0.75f).coerceIn(0.0f, 1.0f)
                }
            }
            15 -> {
                (f0 as ImmaginiRigo).ricorda(f1 as String, f2 as ImmagineRigo)
                Unit
            }
            16 -> {
                (f0 as Applicazione).commutaPreferitoVod(f1 as Titolo)
                val versione = f2 as MutableIntState
                // The version goes up after the favourite is toggled.
                versione.intValue = versione.intValue + 1
                Unit
            }
            17 -> {
                val app = f0 as Applicazione
                app.azione("scheda", "trailer")
                app.apriTrailer(f1 as MainActivity, f2 as String)
                Unit
            }
            else -> {
                (f0 as List<*>).isNotEmpty() &&
                    (((f1 as State<*>).value as Number).toFloat() > 0.0f || (f2 as List<*>).isEmpty())
            }
        }
    }
}
