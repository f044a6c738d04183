/*
 * Polls the lockout while the PIN pad is off, writing a seconds countdown into the title, then
 * turns the pad back on and restores the base title; if the pad is already on, it returns at once.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.PinAvvioStato
import top.comunicazione.player.core.TentativiPin

// Mostra il conto alla rovescia finché i tentativi sono bloccati, poi riattiva il PIN.
suspend fun PinAttesaTitolo(
    stato: PinAvvioStato,
    tentativi: TentativiPin,
    titoloBase: String,
    titolo: MutableState<String>,
) {
    while (stato.spento) {
        val attesaMs = tentativi.attesaMs()
        if (attesaMs > 0L) {
            // Seconds are rounded up: 1001 ms shows 2, and 1000 ms shows 1.
            titolo.value = "Troppi tentativi: riprova fra {s} secondi".replace(
                "{s}",
                ((attesaMs + 999) / 1000).toString(),
            )
            delay(250L)
            continue
        }
        stato.spento = false
        titolo.value = titoloBase
        break
    }
}
