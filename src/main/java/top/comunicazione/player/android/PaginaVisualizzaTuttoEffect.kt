/*
 * Drives grid paging: a snapshot flow re-reads the load decision whenever layout or paging state
 * changes, and a collector fetches each requested page; the shared failure state makes a failure
 * change the emitted pair, causing a retry.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.snapshotFlow
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato

internal suspend fun paginaVisualizzaTutto(
    serverSez: String,
    serverId: String?,
    app: Applicazione,
    richiesta: VisualizzaTutto.Richiesta,
    stato: VisualizzaTuttoStato,
    colonne: Int,
    touch: Boolean,
    griglia: LazyGridState,
    paginaState: MutableIntState,
    pagineState: MutableIntState,
    caricando: MutableState<Boolean>,
    titoliState: MutableState<List<Titolo>>,
) {
    // Without a server id there is nothing to page, so no flow starts.
    if (serverId == null) return
    val falliti = Ref.IntRef()
    val fallita = mutableIntStateOf(0)
    // collect suspends until the caller's coroutine is cancelled; snapshotFlow skips repeated
    // equal pairs.
    snapshotFlow(
        PaginaFlowLambda(
            touch,
            griglia,
            stato,
            colonne,
            caricando,
            paginaState,
            pagineState,
            titoliState,
            fallita,
        )
    ).collect(
        PaginaVisualizzaTuttoCollector(
            falliti,
            fallita,
            serverSez,
            serverId,
            app,
            richiesta,
            stato,
            paginaState,
            titoliState,
            pagineState,
        )
    )
}
