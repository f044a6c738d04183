package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.CercaServer

// Ricerca sul server mentre si digita: parte solo dopo una breve pausa
// e i risultati vengono pubblicati sul thread principale.
internal suspend fun ricercaInAttesa(
    pronte: Boolean,
    app: Applicazione, conXxx: Boolean,
    query: MutableState<String>, dalServer: MutableState<CercaModerno.Risposta?>,
    serverPer: MutableState<String>, serverFallito: MutableState<Boolean>,
    programmiServer: MutableState<List<CercaGuida.Programma>>
) {
    val q = query.value.trim()
    if (!CercaServer.valida(q)) {
        // Query non valida: si azzera lo stato della ricerca sul server.
        dalServer.value = null; serverPer.value = ""; serverFallito.value = false
        return
    }
    // When not ready, returns without clearing, so earlier server results stay on screen.
    if (!pronte) return
    delay(300) // debounce: il timer riparte ad ogni tasto
    val r = CercaModerno.cerca(app, q, conXxx)
    // All four states change together on the main thread, so serverPer always names the query
    // behind dalServer.
    Ordine.sulMainCerca {
        dalServer.value = r
        programmiServer.value = r?.programmi ?: emptyList()
        serverPer.value = q
        serverFallito.value = r == null
    }
}
