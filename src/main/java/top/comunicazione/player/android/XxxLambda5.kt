/*
 * Outside the live view, releases the player, clears the preview and the open live stream, logs
 * the stop and bumps the redraw counter.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.LiveStato

internal suspend fun xxxLambda5(
    nellaDiretta: Boolean,
    live: LiveStato,
    r: Riproduttore,
    app: Applicazione,
    versione: MutableIntState
) {
    // Fuori dalla diretta il player si ferma.
    if (!nellaDiretta && (live.inAnteprima != null || r.player != null || app.flussoLiveAperto != null)) {
        // Reached only when at least one of preview, player or open stream is still set.
        app.azione("xxx", "player fermo fuori dalla live")
        r.rilascia()
        live.inAnteprima = null
        app.flussoLiveAperto = null
        Ordine.Xxxridisegna(versione)
    }
}
