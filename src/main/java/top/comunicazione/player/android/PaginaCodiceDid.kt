package top.comunicazione.player.android

import kotlinx.coroutines.delay

// Attende il DID finché non c'è e lo espone alla UI.
internal suspend fun aggiornaDid(app: Applicazione, did: androidx.compose.runtime.MutableState<String>) {
    while (did.value.isEmpty()) {
        delay(500)
        // A null DID becomes empty, so polling continues every 500 ms.
        did.value = app.identita.did().orEmpty()
    }
}
