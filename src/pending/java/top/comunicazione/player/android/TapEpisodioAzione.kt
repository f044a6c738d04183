package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Provenienza
import top.comunicazione.player.core.SerieScheda
import top.comunicazione.player.core.Titolo

/**
 * Tap handler for one episode row; it implements () -> Unit so it can be passed directly as a
 * click callback.
 */
private class TapEpisodioAzione(
    private val applicazione: Applicazione,
    private val episodio: Episodio,
    private val stato: SerieScheda.Stato,
    private val indice: Int,
    private val pannello: MutableState<Provenienza?>,
    private val activity: MainActivity,
    private val titolo: Titolo,
    private val apertura: MutableState<PaginaSerie.Richiesta?>,
    private val chiusura: MutableState<PaginaSerie.Richiesta?>,
    private val caricamento: MutableState<Boolean>,
    private val errore: MutableState<String?>,
    private val scelta: MutableState<Disponibilita.Esito?>,
    private val indiceSelezionato: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        applicazione.azione("serie", "tap episodio ${episodio.id}")
        // An index outside the episode list leaves zone and selection unchanged, and the tap still
        // goes on to esegui.
        if (indice >= 0 && indice < stato.episodi.size) { stato.zona = SerieScheda.Zona.EPISODI; stato.indiceEpisodio = indice }
        // Runs after the selection above, so ok() works on the tapped episode.
        val stagioneCambiata = stato.ok()
        esegui(pannello, applicazione, activity,
            titolo, apertura, chiusura, caricamento, errore, scelta, indiceSelezionato,
            stagioneCambiata)
    }
}
