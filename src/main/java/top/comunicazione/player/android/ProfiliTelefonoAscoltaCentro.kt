package top.comunicazione.player.android

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

import top.comunicazione.player.core.ProfiliListe

// Osserva l'indice centrale della lista e passa a suCentro la voce corrispondente.
suspend fun ascoltaCentro(
    centroDelegate: State<Int>,
    suCentro: (ProfiliListe.Voce) -> Unit,
    voci: List<ProfiliListe.Voce>?,
    ) =
    snapshotFlow { centroDelegate.value }
        .collect { index -> voci?.getOrNull(index)?.let(suCentro) }
