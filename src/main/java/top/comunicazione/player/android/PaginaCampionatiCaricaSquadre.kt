package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

// Carica i campionati delle squadre; al termine, riuscito o no, spegne l'indicatore di caricamento.
suspend fun caricaSquadre(
    app: Applicazione,
    caricando: MutableState<Boolean>,
) {
    try {
        app.squadre.assicuraCampionati()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Errore di caricamento: si prosegue senza campionati.
    }
    caricando.value = false
}
