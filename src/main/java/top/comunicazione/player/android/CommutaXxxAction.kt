/*
 * Passes an Xxx toggle request to Ordine.commutaXxx, keeping the arguments in the order they
 * arrive.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.Profilo

/**
 * The in-progress flag, the pending profile and the counter arrive as Compose state holders, not
 * plain values, so writes made through them reach the caller.
 */
private fun commutaXxxAction(
    app: Applicazione,
    ap: Applicazione.CategorieAperte,
    scope: CoroutineScope,
    xxxInCorso: MutableState<Boolean>,
    pinXxx: MutableState<Profilo?>,
    stato: CategorieStato,
    giro: MutableIntState,
) = Ordine.commutaXxx(app, ap, scope, xxxInCorso, pinXxx, stato, giro)
