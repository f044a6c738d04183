package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.text.MatchResult

/** Avvia i tre lavori della pagina dei campionati. */
private fun CoroutineScope.avviaCampionati(
    app: Applicazione,
    caricando: MutableState<Boolean>,
    filtro: MatchResult?,
    ammessoLive: MutableState<Set<String>>,
    catLive: MutableState<Map<String, String>>,
) {
    // Each job gets its own launch, so the three run concurrently in this scope and cancelling the
    // scope stops all of them.
    launch { caricaCampionati(app, caricando) }
    launch { aggiornaCampionati(app, filtro, ammessoLive, catLive) }
    launch { ascoltaCampionati(app) }
}
