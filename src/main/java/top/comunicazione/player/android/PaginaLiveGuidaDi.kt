package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Canale

/** Carica la guida TV del canale `c` in [guida]. */
internal suspend fun caricaGuidaDi(
    app: Applicazione,
    c: Canale,
    guida: MutableState<List<*>>,
    versione: MutableIntState,
) {
    // A redraw is requested only after the guide value has been set.
    guida.value = app.tabelleArchivio.di(c.streamId)
    paginaLiveRidisegna(versione)
}
