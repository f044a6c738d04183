/*
 * Starts the three jobs of the championships page (loading teams, loading live categories, syncing
 * the live feed) as separate coroutines in this scope.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Filtro

/** Avvia i tre lavori della pagina dei campionati. */
internal fun CoroutineScope.avviaCampionati(
    app: Applicazione,
    caricando: MutableState<Boolean>,
    filtro: Filtro,
    ammessoLive: MutableState<((Map<String, Any?>) -> Boolean)?>,
    catLive: MutableState<Set<String>?>,
) {
    // Each launch returns at once, so these jobs run side by side.
    launch { caricaSquadre(app, caricando) }
    launch { caricaCategorieLive(app, filtro, ammessoLive, catLive) }
    launch { sincronizzaDiretta(app) }
}
