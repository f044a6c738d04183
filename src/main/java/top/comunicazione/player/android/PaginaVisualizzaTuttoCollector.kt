package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CancellationException
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato

/** Collettore: carica la pagina richiesta dal server; sui fallimenti attende con backoff. */
internal class PaginaVisualizzaTuttoCollector(
    private val falliti: Ref.IntRef,
    private val fallita: MutableIntState,
    private val serverSez: String,
    private val serverId: String,
    private val app: Applicazione,
    private val richiesta: VisualizzaTutto.Richiesta,
    private val stato: VisualizzaTuttoStato,
    private val paginaState: MutableIntState,
    private val titoliState: MutableState<List<Titolo>>,
    private val pagineState: MutableIntState,
) : FlowCollector<Pair<Int, Int>?> {
    override suspend fun emit(ultima: Pair<Int, Int>?) {
        // Only the page number is used; the second value only makes the pair change after a
        // failure, so the flow emits the same page again.
        val (ultimaTop, _) = ultima ?: return
        val dati = try {
            paginaServer(serverSez, serverId, app, richiesta, stato, ultimaTop)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (dati != null) {
            // Success resets the counter, so the next failure waits 2s again.
            falliti.element = 0
            fallita.intValue = 0
            // Applica solo la pagina immediatamente successiva a quella attuale.
            if (ultimaTop == paginaState.intValue + 1) {
                titoliState.value = titoliState.value + serverTitoli(serverSez, richiesta, dati)
                paginaState.intValue = dati.pagina
                pagineState.intValue = dati.pagine
            }
        } else {
            falliti.element += 1
            // Recording the failure count changes the pair the flow emits on every failure, which
            // triggers a retry of that page.
            fallita.intValue = falliti.element
            // Backoff: 2s, 4s, 8s, 16s al massimo.
            delay(2000L shl minOf(falliti.element - 1, 3))
        }
    }
}
