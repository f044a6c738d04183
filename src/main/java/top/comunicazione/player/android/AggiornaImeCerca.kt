package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

/**
 * Effetto di [ContenutoCerca]: segna quando la tastiera è visibile; se poi si
 * chiude mentre si scrive, fuori dal touch, termina la scrittura.
 */
private suspend fun aggiornaImeCerca(
    imeVisibile: Boolean,
    scrivendo: Boolean,
    touch: Boolean,
    suFineScrittura: () -> Unit,
    imeVisto: MutableState<Boolean>,
) {
    if (imeVisibile) {
        imeVisto.value = true
    } else if (imeVisto.value && scrivendo && !touch) {
        // Reset before the callback, so writing ends once per keyboard showing, not on every later
        // update.
        imeVisto.value = false
        suFineScrittura()
    }
}
