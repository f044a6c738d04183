/*
 * Replaces the live or film category state with a new list and notifies Compose snapshot
 * observers.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import top.comunicazione.player.core.Categoria

internal fun aggiornaCategoria(
    sezione: String,
    xxx: List<Categoria>,
    catLive: MutableState<List<Categoria>>,
    catFilm: MutableState<List<Categoria>>,
) {
    // Any section other than "live" writes to the film list.
    if (sezione == "live") catLive.value = xxx else catFilm.value = xxx
    Snapshot.sendApplyNotifications()
}
