package top.comunicazione.player.android

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.core.DeviceLinkPoller

// Giro del QR: attende fino al prossimo giro (tra 200 ms e 60 s) o alla sveglia, poi esegue.
internal suspend fun lavoroQr(q: DeviceLinkPoller?, sveglia: Channel<Unit>) {
    while (true) {
        q ?: return
        if (!q.viva) return
        // Example: prossimoA 90 s ahead waits 60 s then rechecks; already past waits 200 ms.
        val attesa = (q.prossimoA - System.currentTimeMillis()).coerceIn(200L, 60_000L)
        withTimeoutOrNull(attesa) { attendiSvegliaQr(sveglia) }
        val adesso = System.currentTimeMillis()
        if (q.viva && adesso >= q.prossimoA) q.giro()
    }
}
