package top.comunicazione.player.android

import kotlinx.coroutines.CompletableDeferred

/** Una locandina che aspetta il suo posto in coda. */
internal class Attesa(
    val chi: String,
    val esito: CompletableDeferred<Unit>,
    val suSospeso: () -> Unit,
)
