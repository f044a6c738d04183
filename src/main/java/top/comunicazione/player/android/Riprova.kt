package top.comunicazione.player.android

import kotlinx.coroutines.CompletableDeferred

/** Un nuovo tentativo in attesa fino a [finoA]; [via] lo sblocca. */
internal class Riprova(
    val finoA: Long,
    val via: CompletableDeferred<Unit>,
)
