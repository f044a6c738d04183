package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.XxxStato

// Azzera l'attesa e, se c'è un testo da cercare, la segna come finita dopo otto secondi.
internal suspend fun attesaRicerca(stato: XxxStato, testoRicerca: String, attesaFinita: MutableState<Boolean>) {
    // The reset comes first, so even a blank text or a closed search clears an earlier finished
    // wait.
    attesaFinita.value = false
    if (!stato.inRicerca || testoRicerca.isBlank()) return
    delay(8000)
    attesaFinita.value = true
}
