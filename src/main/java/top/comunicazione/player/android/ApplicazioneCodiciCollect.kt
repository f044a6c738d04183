package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Interroga tutti i nodi in parallelo e raccoglie i codici nell'ordine dato.
internal suspend fun CoroutineScope.codiciCollect(applicazione: Applicazione, altri: List<String>): List<Int?> {
    // All asyncs start before any await. Awaiting in list order keeps the codes aligned with
    // altri.
    return altri.map { async { applicazione.codiciAsync(it) } }.map { it.await() }
}
