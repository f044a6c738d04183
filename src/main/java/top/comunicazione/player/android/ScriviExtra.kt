package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Playlist

// Scrive in archivio l'extra campo=valore della playlist.
internal class ScriviExtra(
    private val applicazione: Applicazione,
    private val playlist: Playlist,
    private val campo: String,
    private val valore: Any?,
) { suspend operator fun invoke(scope: CoroutineScope) { applicazione.archivio.aggiorna(playlist.playlistName) { it.copy(extra = it.extra + (campo to valore)) } } }
