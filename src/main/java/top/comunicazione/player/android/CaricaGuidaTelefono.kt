package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.GuidaElenco

/**
 * Carica in [elenco] i canali della categoria [id], letti in [Dispatchers.IO]
 * (un errore di lettura non salva nulla, così la categoria resta da rileggere). Alla fine azzera sempre [caricando].
 */
internal suspend fun caricaGuidaTelefono(
    elenco: GuidaElenco,
    id: String,
    caricando: MutableState<String?>
) {
    try {
        val letti = withContext(Dispatchers.IO) {
            // The active category's list is reused as it is, with no new read.
            if (id == elenco.stato.categoriaAttiva) {
                elenco.stato.lista
            } else {
                try {
                    elenco.stato.caricaCanali(id)
                } catch (e: Exception) {
                    null
                }
            }
        }
        elenco.sincronizza()
        // Only the first result for an id is stored; a later one for an id already loaded is
        // discarded.
        if (letti != null && id !in elenco.caricate) {
            elenco.canali[id] = letti
            elenco.caricate.add(id)
        }
    } finally {
        // Runs also on error or cancellation.
        caricando.value = null
    }
}

/**
 * Carica la categoria [id] vicina a quelle in vista (XxxFilmCambioCategoria): una alla volta, e
 * solo se non è già caricata; [caricamento] resta acceso finché la lettura non finisce.
 */
internal fun guidaTelefonoCarica(elenco: GuidaElenco, app: Applicazione, scope: CoroutineScope, caricamento: MutableState<Boolean>, id: String) {
    if (caricamento.value || id in elenco.caricate) return
    caricamento.value = true
    app.azione("live", "guida entra $id")
    scope.launch {
        try { caricaGuidaTelefono(elenco, id, mutableStateOf(id)) } finally { caricamento.value = false }
    }
}
