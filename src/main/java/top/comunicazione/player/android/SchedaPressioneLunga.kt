/*
 * Handles a long press on a title card. It logs the press and, only when carichiDelegate is zero,
 * toggles the title's VOD favourite through the app. When the active list is "preferiti", it also
 * reloads that list in a new coroutine on the given scope. The class holds all the shared grid
 * state as constructor fields so it can be handed over as a plain no-argument callback while still
 * giving Ordine.carica every state it needs.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Titolo

class SchedaPressioneLunga(
    private val app: Applicazione,
    private val sezione: String,
    private val t: Titolo,
    private val scope: CoroutineScope,
    private val carichiDelegate: MutableIntState,
    private val attivaDelegate: MutableState<String>,
    private val ultimoCarica: AtomicInteger,
    private val elenco: TitoliOrdinati,
    private val fuocoDopoCarica: Ref.BooleanRef,
    private val iTitDelegate: MutableIntState,
    private val erroreCaricamentoDelegate: MutableState<String?>,
    private val primoVisibileDelegate: MutableIntState,
    private val serie: Boolean,
    private val topTitoliDelegate: MutableState<List<Titolo>>,
    private val recentiTitoliDelegate: MutableState<List<Titolo>>,
    private val stagioniTitoliDelegate: MutableState<List<Titolo>>,
    private val ammessoListaDelegate: MutableState<(String?) -> Boolean>,
    private val ammessoTitoloDelegate: MutableState<(String?) -> Boolean>,
    private val zonaCategorieDelegate: MutableState<Boolean>,
    private val categorieDelegate: MutableState<List<Categoria>>
) : Function0<Unit> {
    override fun invoke() {
        app.azione(sezione, "pressione lunga scheda " + t.id)
        // Any non-zero carichiDelegate value blocks both the toggle and the reload; only the log
        // line above still runs.
        if (carichiDelegate.intValue == 0) {
            app.commutaPreferitoVod(t)
            // Only the "preferiti" list is reloaded after the toggle; any other active list is
            // left as it is.
            if (attivaDelegate.value == "preferiti") {
                // Launched on scope so invoke returns without waiting for the reload to finish.
                scope.launch {
                    // All arguments are positional, so any change to carica's parameter order must
                    // be mirrored here; "preferiti" is passed twice, in two different positions.
                    Ordine.carica(
                        ultimoCarica,
                        elenco,
                        "top10",
                        "recenti",
                        "stagioni",
                        fuocoDopoCarica,
                        "preferiti",
                        "continua",
                        app,
                        sezione,
                        "tutti",
                        scope,
                        carichiDelegate,
                        attivaDelegate,
                        iTitDelegate,
                        erroreCaricamentoDelegate,
                        primoVisibileDelegate,
                        serie,
                        topTitoliDelegate,
                        recentiTitoliDelegate,
                        stagioniTitoliDelegate,
                        ammessoListaDelegate,
                        ammessoTitoloDelegate,
                        zonaCategorieDelegate,
                        categorieDelegate,
                        "preferiti",
                    )
                }
            }
        }
    }
}
