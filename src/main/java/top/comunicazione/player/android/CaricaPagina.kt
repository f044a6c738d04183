package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.Squadre

/**
 * Carica la pagina della [squadra] per la [richiesta] e la mette in [paginaStato]; se non arriva
 * o il caricamento non riesce segna [fallita]. La cancellazione viene ripropagata.
 */
suspend fun caricaPagina(
    app: Applicazione, squadra: Squadre.Squadra, richiesta: PaginaSquadra.Richiesta,
    fallita: MutableState<Boolean>, paginaStato: MutableState<Squadre.Pagina?>) {
    // Cancellation is rethrown before the general catch, so it is never recorded in fallita.
    try {
        val pagina = app.squadre.pagina(squadra.id, richiesta.giorni)
        // On failure paginaStato keeps whatever value it had.
        if (pagina == null) fallita.value = true else paginaStato.value = pagina
    } catch (c: CancellationException) { throw c } catch (_: Exception) { fallita.value = true }
}
