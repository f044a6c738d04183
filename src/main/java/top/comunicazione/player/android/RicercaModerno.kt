package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.CercaServer
import top.comunicazione.player.core.CercaGuida

// Ricerca sul server (moderno): una query valida, dopo 300 ms di attesa
// (debounce), è inviata a CercaModerno e il risultato è pubblicato sul main
// thread. Una query non valida azzera lo stato del server.
internal suspend fun ricercaModerno(
    app: Applicazione,
    query: MutableState<String>,
    dalServer: MutableState<CercaModerno.Risposta?>,
    serverPer: MutableState<String>,
    serverFallito: MutableState<Boolean>,
    programmiServer: MutableState<List<CercaGuida.Programma>>,
) {
    // Trimming first means surrounding spaces neither fail validation nor become a separate query.
    val q = query.value.trim()
    // An invalid query clears the server state at once, without waiting, so stale results never
    // linger.
    if (!CercaServer.valida(q)) {
        dalServer.value = null
        serverPer.value = ""
        serverFallito.value = false
        return
    }
    // This delay debounces only if a newer query cancels this call; the request is then never
    // sent.
    delay(300)
    val risposta = CercaModerno.cerca(app, q, false)
    sulMain {
        dalServer.value = risposta
        programmiServer.value = risposta?.programmi ?: emptyList()
        serverPer.value = q
        serverFallito.value = risposta == null
    }
}
