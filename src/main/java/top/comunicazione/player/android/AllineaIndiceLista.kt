package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.LiveStato

// Riallinea indice + lista al riordino di preferiti/cronologia (il canale a fuoco resta selezionato);
// lista svuotata mentre si è nella zona lista → zona categorie.
internal suspend fun allineaIndiceLista(
    datiLista: Int,
    stato: LiveStato,
    caricando: MutableState<Boolean>,
    versione: MutableIntState
) {
    // Riallinea indice+lista al riordino di preferiti/cronologia, così il canale a fuoco
    // resta quello selezionato. Si ridisegna sempre, anche se la lista non è cambiata.
    if (datiLista > 0 && !caricando.value) {
        val cat = stato.categoriaAttiva
        val sp = cat == "preferiti" || cat == "cronologia"
        if (sp) {
            // The !! cannot throw, since cat has just matched one of the two names.
            val vista = stato.ordina(stato.canaliDi(cat!!))
            if (vista != stato.lista) {
                val idFuoco = stato.canaleAFuoco?.streamId
                val indPrima = stato.indiceLista
                stato.lista = vista
                // Il canale a fuoco non c'è più: tieni la posizione precedente, limitata
                // all'ultimo elemento della nuova lista.
                val nuovo = vista.indexOfFirst { it.streamId == idFuoco }
                // If the focused channel is gone, a previous index of 7 in a new list of 5 becomes
                // 4, and an empty list gives 0.
                stato.indiceLista = if (nuovo >= 0) nuovo
                    else indPrima.coerceAtMost((vista.size - 1).coerceAtLeast(0))
                if (vista.isEmpty() && stato.zona == LiveStato.Zona.LISTA) {
                    stato.zona = LiveStato.Zona.CATEGORIE
                }
            }
        }
        // This runs whenever data is present and nothing is loading, even when the order was
        // unchanged.
        paginaLiveRidisegna(versione)
    }
}
