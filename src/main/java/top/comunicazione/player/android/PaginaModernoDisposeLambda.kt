/*
 * Installs a key handler on MainActivity for as long as a Compose DisposableEffect stays active,
 * and removes it when the effect is disposed. Each run of the effect builds a fresh TastoLambda
 * from the screen's states, which are passed through unchanged. It also adds a new BooleanRef that
 * only that handler's calls share. The handler is reached through activity.suTasto, so keys go to
 * it from installation until disposal.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.HashMap
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.SquadraSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

/** Registra il gestore dei tasti sull'activity. */
internal class DisposeLambda(
    private val activity: MainActivity,
    private val handlerState: MutableState<((KeyEvent) -> Boolean)?>,
    private val schedaSopra: SchedaSopraStato,
    private val pagina: Pagina,
    private val latch: SquadraSopraStato,
    private val esclusoA: Boolean,
    private val esclusoB: Boolean,
    private val homeStato: HomeStato,
    private val sceltaQualita: MutableState<SceltaQualitaTessera?>,
    private val indice: MutableIntState,
    private val applicazione: Applicazione,
    private val mappa: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val lista: List<CercaPillole.Pillola>,
    private val secondaMappa: HashMap<String, String>,
    private val secondaLista: List<PiuCercati.Scelta>,
    private val terzaMappa: HashMap<String, String>,
    private val mostraSelezione: MutableState<Triple<String, Int?, Titolo>?>,
    private val rigo: ImmaginiRigo,
    private val animazione: SchedaSopraAnimazione,
    private val statoScelta: MutableState<Squadre.Squadra?>,
    private val squadraScelta: MutableState<Squadre.Squadra?>,
    private val bloccoTastiera: MutableState<Boolean>,
    private val indiceMenu: MutableIntState,
    private val listaMenu: MutableState<List<VoceMenu>>,
    private val sceltaDiretta: MutableState<Diretta.Scelta?>,
    private val cercaAttiva: MutableState<Boolean>,
    private val azioniTasti: MutableState<(HomeStato.Esito) -> Unit>,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(disponi: DisposableEffectScope): DisposableEffectResult {
        // A new ref for each run of the effect, so the back-press result a handler remembers for
        // auto-repeats is never shared with a handler from an earlier run.
        val once = Ref.BooleanRef()
        val gestitoSuTasto = TastoLambda(
            handlerState, schedaSopra, pagina, latch, esclusoA, esclusoB, homeStato, once, sceltaQualita, indice, applicazione, mappa, lista, secondaMappa, secondaLista, terzaMappa, mostraSelezione, rigo, animazione, statoScelta, squadraScelta, bloccoTastiera, indiceMenu, listaMenu, sceltaDiretta, cercaAttiva, azioniTasti,
        )
        // From here on the activity routes key events to this handler, and this assignment
        // replaces any handler set before it.
        activity.suTasto = gestitoSuTasto
        // Clearing on dispose keeps the activity from calling a handler whose captured states
        // belong to a composition that has left.
        return disponi.onDispose { activity.suTasto = null }
    }
}
