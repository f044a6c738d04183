package top.comunicazione.player.android

import top.comunicazione.player.core.Playlist

// Aggiorna nell'archivio la voce della playlist con il nuovo stile.
internal class AvviaStilePerProfiloLambda(private val app: Applicazione, private val pl: Playlist, private val nuovo: Map<String, Any>?) {
    /**
     * Only lastUiStyle changes; a null nuovo stores null.
     */
    suspend fun esegui() = app.archivio.aggiorna(pl.playlistName) { it.copy(extra = it.extra + ("lastUiStyle" to nuovo)) }
}
