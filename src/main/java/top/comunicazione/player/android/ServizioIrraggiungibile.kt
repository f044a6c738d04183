package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

// Segna il servizio come non raggiungibile.
private class ServizioIrraggiungibile(private val applicazione: Applicazione) { operator fun invoke(scope: CoroutineScope) { applicazione.servizioNonRaggiungibile = true } }
