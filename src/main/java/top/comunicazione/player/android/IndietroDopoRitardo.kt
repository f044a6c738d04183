package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Se l'uscita della scheda è partita, aspetta la durata dello shrink e POI esegue l'indietro.
 * Senza uscita in corso non fa nulla.
 */
internal suspend fun indietroDopoRitardo(
    piene: Boolean,
    app: Applicazione,
    uscendo: MutableState<Boolean>,
) {
    if (uscendo.value) {
        // Both branches end in back navigation; without an exit in progress nothing happens.
        delay(if (piene) 420L else 150L) // = durata dello shrink
        app.navigazione.indietro()
    }
}
