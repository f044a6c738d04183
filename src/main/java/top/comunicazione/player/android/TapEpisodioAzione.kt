/*
 * Handles a tap on an episode in a series sheet: logs the action, moves the sheet's focus onto
 * that episode when its index is valid, then runs the shared page routine with the sheet's states.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.SerieScheda
import top.comunicazione.player.core.Titolo

private class TapEpisodioAzione(
    private val applicazione: Applicazione,
    private val episodio: Episodio,
    private val stato: SerieScheda.Stato,
    private val indice: Int,
    private val pannello: MutableState<*>,
    private val activity: MainActivity,
    private val titolo: Titolo,
    private val apertura: MutableState<*>,
    private val chiusura: MutableState<*>,
    private val caricamento: MutableState<Boolean>,
    private val errore: MutableState<String?>,
    private val scelta: MutableState<*>,
    private val indiceSelezionato: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        applicazione.azione("serie", "tap episodio ${episodio.id}")
        // An index outside 0 until episodi.size, such as -1 or the list size, leaves zone and
        // selected episode unchanged.
        if (indice >= 0 && indice < stato.episodi.size) { stato.zona = SerieScheda.Zona.EPISODI; stato.indiceEpisodio = indice }
        // ok() runs after the selection update, and its result is handed on as the season-changed
        // flag.
        val stagioneCambiata = stato.ok()
        Ordine.`PaginaSerie$esegui`(pannello as MutableState<SerieScheda.Etichetta?>, applicazione, activity,
            titolo, apertura as MutableState<SerieScheda.Stato?>, chiusura as MutableState<Map<String, List<Episodio>>>, caricamento as MutableState<Map<String, Any?>>, errore as MutableState<Boolean>, scelta as MutableState<Boolean>, indiceSelezionato,
            stagioneCambiata)
    }
}
