/*
 * Runs one of thirty small UI actions, picked by classId, on the two captured values primo and
 * secondo. Each branch casts them to the types it needs, then navigates, writes Compose state,
 * toggles privacy, clamps focus positions, loads and caches the channel list, or rebuilds the
 * player. Most branches return Unit, while 1, 7, 12, 13, 18, 27 and 28 return a list, a Triple, an
 * index, a flag or spazioDi's result. If the captured values do not have the types that classId's
 * branch expects, invoke fails with ClassCastException.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.core.util.Pools
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GeneriTmdb
import top.comunicazione.player.core.GuidaFuoco
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.PlayerEsterno
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.RichiestaArchivio
import top.comunicazione.player.core.ScaricaApp
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.XxxStato

// Shared lambda: classId selects which body runs on the two captured values.
class PlayerKtExternalSyntheticLambda3(val primo: Any?, val classId: Int, val secondo: Any?) : Function0<Any?> {

    /**
     * Reorders its arguments so the Applicazione is stored as primo and the other value as
     * secondo, which matches the branches that cast primo to Applicazione.
     */
    constructor(secondo: Any?, applicazione: Applicazione, classId: Int) : this(applicazione, classId, secondo)

    /**
     * Casts such as List<Scaricato> or MutableState<Any?> check only the raw class at run time, so
     * a wrong element type shows up later, where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (classId) {
            // Calls azione with a tag and a description first, then toggles the privacy choice.
            0 -> {
                val applicazione = primo as Applicazione
                applicazione.azione("player", "privacy: commuta")
                (secondo as SceltaPrivacy).commuta()
                Unit
            }
            1 -> {
                // Caches the full channel list under the key "tutti", so later calls return it
                // without loading it again.
                val mappa = secondo as ConcurrentHashMap<String, Any>
                var valore: Any? = mappa["tutti"]
                // On a miss the load runs inside runBlocking, which blocks the calling thread
                // until LiveCanaliTutti finishes.
                if (valore == null) {
                    val caricamento: suspend CoroutineScope.() -> List<Canale> = { LiveCanaliTutti(primo as Applicazione)() }
                    valore = runBlocking(EmptyCoroutineContext, caricamento) as List<*>
                    // putIfAbsent keeps whichever list was stored first: if another thread cached
                    // one while this load ran, that list is returned and this one is dropped, so
                    // all callers share one instance.
                    val precedente = mappa.putIfAbsent("tutti", valore)
                    if (precedente != null) {
                        valore = precedente
                    }
                }
                valore as List<*>
            }
            2 -> {
                val titolo = secondo as Titolo
                val richiestaVod = RichiestaVod(titolo)
                val applicazione = primo as Applicazione
                // The request is stored before navigating, so it is already set when vai runs;
                // series titles open SCHEDA_SERIE and all others open SCHEDA_FILM.
                applicazione.schedaAperta = richiestaVod
                applicazione.navigazione.vai(if (titolo.serie) Pagina.SCHEDA_SERIE else Pagina.SCHEDA_FILM, false)
                Unit
            }
            3 -> {
                val applicazione = primo as Applicazione
                val playerEsterno = applicazione.archivio.playerEsterno()
                val richiestaVod = secondo as RichiestaVod
                // The internal player is used both when the external-player setting is off and
                // when urlVod yields null for this request.
                val url: String? = if (playerEsterno) applicazione.urlVod(richiestaVod) else null
                if (url != null) {
                    applicazione.apriEsterno(url)
                } else {
                    applicazione.playerAperto = PlayerAperto(richiestaVod, null, 2)
                    applicazione.navigazione.vai(Pagina.PLAYER, false)
                }
                Unit
            }
            4 -> {
                val applicazione = primo as Applicazione
                applicazione.azione("capsula", "cambia profilo")
                (secondo as Function1<Any?, Any?>).invoke(HomeStato.Voce.PROFILO)
                Unit
            }
            5 -> {
                val applicazione = primo as Applicazione
                // Throws if the tile has no pagina, so tiles used here must carry one.
                applicazione.navigazione.vai((secondo as TesseraDashboard).pagina!!, false)
                Unit
            }
            6 -> {
                (primo as Function2<Any?, Any?, Any?>).invoke(secondo as String, "profilo")
                Unit
            }
            7 -> {
                // Returns (scrolling, first index, last index) over the visible items whose index
                // is below the limit held in secondo, with -1 for both indices when none qualify.
                // Example: visible indices 3 to 8 with a limit of 6 give first 3 and last 5.
                val lazyListState = primo as LazyListState
                val visibleItemsInfo = lazyListState.layoutInfo.visibleItemsInfo
                val lista = ArrayList<LazyListItemInfo>()
                for (voce in visibleItemsInfo) {
                    val index = voce.index
                    val limite = secondo as MutableState<*>
                    if (index < (limite.value as Number).toInt()) {
                        lista.add(voce)
                    }
                }
                val primoVisibile = lista.firstOrNull()
                val ultimoVisibile = lista.lastOrNull()
                Triple(
                    lazyListState.isScrollInProgress,
                    primoVisibile?.index ?: -1,
                    ultimoVisibile?.index ?: -1,
                )
            }
            8 -> {
                val impostazioniStato = primo as ImpostazioniStato
                (secondo as MutableState<Any?>).value = null
                // The state is cleared before toccaOpzione(0) runs.
                impostazioniStato.toccaOpzione(0)
                Unit
            }
            9 -> {
                val scelta = primo as PlayerEsterno.Scelta
                // With no external player installed, a notice is shown and the state is left as it
                // is.
                if (scelta.caso == PlayerEsterno.Caso.NESSUNO) {
                    suAvviso("Nessun player esterno installato")
                } else {
                    (secondo as MutableState<Any?>).value = "player"
                }
                Unit
            }
            10 -> {
                val opzione = secondo as OpzioneImp
                val impostazioniVerticaliStato = primo as ImpostazioniVerticaliStato
                val pagina = opzione.pagina!!
                // Pushes the option's page by assigning a new pila rather than changing the old
                // one; the option must have a pagina, or !! throws.
                impostazioniVerticaliStato.pila = impostazioniVerticaliStato.pila + pagina
                Unit
            }
            11 -> {
                (primo as Function1<Any?, Any?>).invoke(secondo as XxxStato.Scheda)
                Unit
            }
            12 -> {
                val campionatiStato = primo as CampionatiStato
                var risultato = -1
                if (campionatiStato.zona == CampionatiStato.Zona.GRIGLIA) {
                    // Integer division gives the grid row of the focused index, and perRiga must
                    // not be zero. Example: perRiga 4 and indice 9 give row 2.
                    val riga = campionatiStato.indice / campionatiStato.perRiga
                    val voci = secondo as ArrayList<CampionatoVoce>
                    // Row 0 maps to the section header, stored with row -1.
                    val posizione = voci.indexOfFirst { voce ->
                        voce.sezione == campionatiStato.sezione && voce.riga == (if (riga == 0) -1 else riga)
                    }
                    if (posizione >= 0) {
                        // Rows after the first step back one entry, row 0 does not, and the result
                        // never drops below 0. Example: row 2 found at position 7 yields 6, and
                        // row 0 found at position 5 yields 5. No match, or a zone other than
                        // GRIGLIA, leaves -1.
                        risultato = Math.max(0, posizione - (if (riga == 0) 0 else 1))
                    }
                }
                risultato
            }
            13 -> {
                val profilo: Profilo? = Ordine.profilo(primo as Applicazione, secondo as Applicazione.CategorieAperte)
                // The result is false when no profile is found as well as when the profile found
                // is not adult.
                profilo != null && profilo.adulto
            }
            14 -> {
                (secondo as MutableState<Any?>).value = primo as GeneriTmdb.Righe
                Unit
            }
            15 -> {
                (secondo as ProceduraProfilo).chiediUscita = false
                val applicazione = primo as Applicazione
                applicazione.navigazione.indietro()
                Unit
            }
            16 -> {
                (primo as MutableState<Any?>).value = false
                (secondo as MutableIntState).intValue += 1
                Unit
            }
            17 -> {
                val chiave = (secondo as Avatar.Voce).chiave
                (primo as Function1<Any?, Any?>).invoke(chiave)
                Unit
            }
            18 -> {
                var risultato = false
                val attivo = primo as BooleanArray
                // attivo[0] acts as a shared on/off switch; when it is off, or when nothing is in
                // preview, the result is false. tracciabile runs only if ammesso has already
                // returned true.
                if (attivo[0]) {
                    val liveStato = secondo as LiveStato
                    val inAnteprima: Canale? = liveStato.inAnteprima
                    if (inAnteprima != null) {
                        risultato = liveStato.ammesso(inAnteprima) &&
                            Parentale.tracciabile(inAnteprima.categoryId, liveStato.fuoriDalCatalogo as Set<String>)
                    }
                }
                risultato
            }
            19 -> {
                (secondo as GuidaFuoco).voci = MenuLaterale.vociPer(primo as Applicazione)
                Unit
            }
            20 -> {
                val scarica: ScaricaApp = (primo as Applicazione).scarica
                val scaricato = secondo as Scaricato
                // Only downloads in state "finito" are played; any other state does nothing.
                if (scaricato.stato == "finito") {
                    scarica.riproduci(scaricato)
                }
                Unit
            }
            21 -> {
                val scaricatiStato = primo as ScaricatiStato
                val voci = secondo as List<Scaricato>
                scaricatiStato.voci = voci
                val riga = scaricatiStato.riga
                val ultimaRiga = voci.size - 1
                // The row is clamped first because the action count below depends on the item at
                // that row. An empty list clamps to 0 instead of passing an inverted range, which
                // coerceIn would reject.
                scaricatiStato.riga = riga.coerceIn(0, if (ultimaRiga < 0) 0 else ultimaRiga)
                val colonna = scaricatiStato.colonna
                val scaricato = voci.getOrNull(scaricatiStato.riga)
                val quanteAzioni = if (scaricato != null) {
                    val statoVoce = scaricato.stato
                    // RIGA and CESTINO are always present, and RIPROVA is added for "interrotto"
                    // or "in_pausa". That gives 2 or 3 actions, and 1 when there is no item.
                    val riprova = if (statoVoce == "interrotto" || statoVoce == "in_pausa") ScaricatiStato.Azione.RIPROVA else null
                    listOfNotNull(ScaricatiStato.Azione.RIGA, riprova, ScaricatiStato.Azione.CESTINO).size
                } else {
                    1
                }
                val ultimaColonna = quanteAzioni - 1
                // Example: colonna 2 on a "finito" item has 2 actions, so it becomes 1.
                scaricatiStato.colonna = colonna.coerceIn(0, if (ultimaColonna < 0) 0 else ultimaColonna)
                Unit
            }
            22 -> {
                Ordine.paginaPlayerRegistrazioneAvvisaUscita(primo as RichiestaArchivio, secondo as Riproduttore, false)
                Unit
            }
            23 -> {
                val liveStato = primo as LiveStato
                // Above the first row the list moves up. At the top, focus leaves the list for the
                // tabs and lands on LIVE for the LIVE tab and on FILM otherwise.
                if (liveStato.indiceLista > 0) {
                    liveStato.su()
                } else {
                    val xxxStato = secondo as XxxStato
                    xxxStato.zona = XxxStato.Zona.SCHEDE
                    xxxStato.riga = if (xxxStato.scheda == XxxStato.Scheda.LIVE) XxxStato.Riga.LIVE else XxxStato.Riga.FILM
                }
                Unit
            }
            24 -> {
                consenti(primo as Applicazione, secondo as MainActivity)
                Unit
            }
            25 -> {
                // The time is read once and passed to mostra, so the whole event uses the same
                // moment.
                val adesso = System.currentTimeMillis()
                val osd = secondo as Osd
                // Nothing happens unless conPrivacy returns true. mostra runs only if the OSD is
                // already visible, then privacy toggles, and riallinea runs last.
                if (osd.conPrivacy.invoke() as Boolean) {
                    if (osd.visibile) {
                        osd.mostra(adesso)
                    }
                    osd.commutaPrivacy()
                    osd.riallinea()
                }
                Unit
            }
            26 -> {
                (primo as Function0<Any?>).invoke()
                (secondo as VoceEditor).azione.invoke()
                Unit
            }
            // Returns spazioDi's result; branches 27 and 28 differ only in the cast applied to
            // secondo.
            27 -> (primo as Registrazioni).app.scarica.gestore.spazioDi(secondo as ArrayList<Scaricato>)
            28 -> (primo as Registrazioni).app.scarica.gestore.spazioDi(secondo as List<Scaricato>)
            else -> {
                val riproduttore = primo as Riproduttore
                val url = secondo as String
                // Rebuilds only while the player is open and still on the same url, so a request
                // tied to an earlier url does nothing.
                if (!riproduttore.chiuso && riproduttore.url == url) {
                    riproduttore.ricostruisci()
                }
                Unit
            }
        }
    }
}
