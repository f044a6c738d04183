/*
 * Wraps apriTitolo as a function object that takes only a row and the chosen title, holding
 * fourteen page values captured at construction. Invoking it calls the private companion's chiama,
 * which passes the fourteen values and then the row and title to apriTitolo in the constructor's
 * order. Each call works on the same captured objects, so state changed through one call is what
 * the next one sees.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

// riferimento a apriTitolo con i valori della pagina gia' fissati: riceve la
// riga e il titolo scelto
internal class ApriTitoloRef(
    app: Applicazione, pilloleServer: List<CercaPillole.Pillola>, chiaviCerca: HashMap<String, String>, piuScelte: List<PiuCercati.Scelta>, nomiCanali: HashMap<String, String>, stato: HomeStato, ritornoScheda: MutableState<Triple<String, Int?, Titolo>?>, touch: Boolean, schedaSopra: SchedaSopraStato, paginaCorrente: Pagina, immaginiRigo: ImmaginiRigo, animScheda: SchedaSopraAnimazione, infoCache: SnapshotStateMap<String, Applicazione.InfoTitolo>, fondale: MutableState<Squadre.Squadra?>
) : (RigheHome.Riga, Titolo) -> Unit {
    /**
     * Fields keep references, not copies: the lists, HashMaps, HomeStato, SnapshotStateMap and
     * MutableState objects are those the caller passed, so changes made to them elsewhere show up
     * in later calls.
     */
    private val app = app
    private val pilloleServer = pilloleServer
    private val chiaviCerca = chiaviCerca
    private val piuScelte = piuScelte
    private val nomiCanali = nomiCanali
    private val stato = stato
    private val ritornoScheda = ritornoScheda
    /**
     * touch is copied as a Boolean at construction, so a different input mode needs a new
     * instance.
     */
    private val touch = touch
    private val schedaSopra = schedaSopra
    private val paginaCorrente = paginaCorrente
    private val immaginiRigo = immaginiRigo
    private val animScheda = animScheda
    private val infoCache = infoCache
    private val fondale = fondale
    override fun invoke(riga: RigheHome.Riga, titolo: Titolo) {
        return top.comunicazione.player.android.ApriTitoloRef.chiama(
            app, pilloleServer, chiaviCerca, piuScelte, nomiCanali, stato, ritornoScheda, touch,
            schedaSopra, paginaCorrente, immaginiRigo, animScheda, infoCache, fondale, riga, titolo
        )
    }

    private companion object {
        fun chiama(
            app: Applicazione,
            pilloleServer: List<CercaPillole.Pillola>,
            chiaviCerca: HashMap<String, String>,
            piuScelte: List<PiuCercati.Scelta>,
            nomiCanali: HashMap<String, String>,
            stato: HomeStato,
            ritornoScheda: MutableState<Triple<String, Int?, Titolo>?>,
            touch: Boolean,
            schedaSopra: SchedaSopraStato,
            paginaCorrente: Pagina,
            immaginiRigo: ImmaginiRigo,
            animScheda: SchedaSopraAnimazione,
            infoCache: SnapshotStateMap<String, Applicazione.InfoTitolo>,
            fondale: MutableState<Squadre.Squadra?>,
            riga: RigheHome.Riga,
            titolo: Titolo
        ) {
            // chiaviCerca and nomiCanali share the type HashMap<String, String>, so swapping them
            // here or in invoke would still compile; keep the order matched to apriTitolo's
            // parameters.
            return top.comunicazione.player.android.apriTitolo(
                app, pilloleServer, chiaviCerca, piuScelte, nomiCanali, stato, ritornoScheda, touch,
                schedaSopra, paginaCorrente, immaginiRigo, animScheda, infoCache, fondale, riga, titolo,
            )
        }
    }
}
