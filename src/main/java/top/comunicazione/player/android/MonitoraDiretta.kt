package top.comunicazione.player.android

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import top.comunicazione.player.core.HomeStato

/** Se la scheda aperta è la Home, rilegge la diretta ogni 30 secondi; gli errori vengono ignorati. */
suspend fun aggiornaConclusioneManuale(
    stato: HomeStato,
    app: Applicazione,
) {
    // The tab is checked only on entry; after that the loop repeats every 30 s until cancelled.
    if (stato.scheda != HomeStato.Scheda.HOME) return
    while (true) {
        try {
            app.diretta.aggiorna(System.currentTimeMillis(), 120000L)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { }
        delay(30000L)
    }
}
