/*
 * Keeps the search screen's inputs and, when invoked during composition, reads the query text and
 * typing flag, builds remembered callbacks and passes everything to ContenutoCerca. Typed text is
 * written back into queryState and app.homeRicerca, and ending input clears scrivendoState. A cell
 * tap looks up the row's loaded titles in caricate by column and hands the title found to a
 * ModernoContenutoApriTitolo built from the captured values; an out-of-range column or a row with
 * no loaded titles does nothing.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

/** Wiring di cerca: contenuto di `ContenutoCerca`. */
internal class ModernoContenuto14(
    private val app: Applicazione,
    private val stato: HomeStato,
    private val touch: Boolean,
    private val microfono: Boolean,
    private val righeCercaTutte: ArrayList<RigheHome.Riga>,
    private val messaggioCerca: String?,
    private val ascolta: () -> Unit,
    private val pilloleServer: List<CercaPillole.Pillola>,
    private val chiaviCerca: HashMap<String, String>,
    private val piuScelte: List<PiuCercati.Scelta>,
    private val nomiCanali: HashMap<String, String>,
    private val schedaSopra: SchedaSopraStato,
    private val paginaCorrente: Pagina,
    private val immaginiRigo: ImmaginiRigo,
    private val animScheda: SchedaSopraAnimazione,
    private val suggerimenti: List<String>,
    private val queryState: MutableState<String>,
    private val scrivendoState: MutableState<Boolean>,
    private val caricate: SnapshotStateMap<String, List<Titolo>>,
    private val ritornoSchedaState: MutableState<Triple<String, Int?, Titolo>?>,
    private val infoCache: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val squadraState: MutableState<Squadre.Squadra?>,
) {
    /**
     * Reading the two state values in this composable subscribes it, so a change to the query or
     * the typing flag recomposes this call and passes fresh values down.
     */
    @Composable
    operator fun invoke() {
        // The values are read here and not inside the callbacks, so the callbacks can stay
        // remembered while the text shown still follows each change.
        val query = queryState.value
        val scrivendo = scrivendoState.value
        // Rebuilt only when app is a different instance. queryState goes in as the holder, so new
        // text needs no rebuild; the text is mirrored into app.homeRicerca.
        val suQuery = remember(app) { { testo: String -> queryState.value = testo; app.homeRicerca = testo } }
        // A row of results brings the focus to that row.
        val suRiga = remember(stato) { { riga: RigheHome.Riga -> stato.vaiARiga(riga.id); Unit } }
        // With no keys this lambda is kept for the life of this call site and always clears the
        // holder captured when it was first built.
        val suFine = remember { { scrivendoState.value = false } }
        // Keyed on ascolta, so passing a different listener rebuilds the wrapper and the
        // microphone never calls a stale one.
        val suMicrofono = remember(ascolta) { { ascolta() } }
        // Eleven keys. ritornoSchedaState, infoCache and squadraState are captured but not
        // compared, so swapping those holders does not rebuild this callback.
        val suApriTitolo = remember(app, pilloleServer, chiaviCerca, piuScelte, nomiCanali, stato, touch,
            schedaSopra, paginaCorrente, immaginiRigo, animScheda) {
            // The instance is itself a function of row and title, so it is passed as the callback
            // directly with no extra lambda.
            ModernoContenutoApriTitolo(
                app,
                pilloleServer,
                chiaviCerca,
                piuScelte,
                nomiCanali,
                stato,
                ritornoSchedaState,
                touch,
                schedaSopra,
                paginaCorrente,
                immaginiRigo,
                animScheda,
                infoCache,
                squadraState,
            )
        }
        // The cell at a row and column opens its title.
        val suCella = remember(suApriTitolo) {
            { riga: RigheHome.Riga, colonna: Int -> titoliDi(caricate, riga)?.getOrNull(colonna)?.let { suApriTitolo(riga, it) }; Unit }
        }
        // Arguments are positional: suFine, suCella, suRiga and righeCercaTutte each fill two
        // slots, and the last slot always gets an empty list.
        ContenutoCerca(
            app,
            stato,
            touch,
            query,
            scrivendo,
            microfono,
            righeCercaTutte,
            messaggioCerca,
            suRiga,
            suQuery,
            suFine,
            suFine,
            suMicrofono,
            suCella,
            righeCercaTutte,
            suCella,
            suRiga,
            suggerimenti,
            emptyList(),
        )
    }
}
