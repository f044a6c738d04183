package top.comunicazione.player.android

import kotlinx.coroutines.coroutineScope

// Un coroutineScope con un async per ogni nodo: un nodo lento non blocca gli altri.
internal suspend fun Applicazione.codiciScope(altri: List<String>): List<Int?> {
    // If one lookup throws, the scope cancels the others and rethrows.
    return coroutineScope {
        codiciCollect(this@codiciScope, altri)
    }
}
