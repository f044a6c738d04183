package top.comunicazione.player.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun caricaCanali(
    stato: top.comunicazione.player.core.ArchivioModernoStato,
    app: Applicazione,
    errore: androidx.compose.runtime.MutableState<Boolean>,
    caricando: androidx.compose.runtime.MutableState<Boolean>,
) {
    if (stato.categorie.isNotEmpty()) return // categorie già caricate, niente ricarico
    val categorie = ArchivioModerno.canali(app)
    // Canale in uso: il flusso live aperto, altrimenti l'ultimo visto salvato.
    val inUso = app.flussoLiveAperto
        ?: try {
            // A failure reading the last viewed channel counts as no channel in use and does not
            // stop the load.
            app.liveStato().ultimoVisto()?.streamId
        } catch (e: Exception) {
            null
        }
    // Applica SUL MAIN thread.
    withContext(Dispatchers.Main) {
        aggiornaArchivio(categorie, stato, inUso, errore, caricando)
    }
}
