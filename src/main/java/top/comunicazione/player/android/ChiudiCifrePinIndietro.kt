/*
 * Handles the Back key while the PIN digits are open. It logs the closing together with the n of
 * the current draft, then passes the PIN, the keyboard controller and three states to
 * Ordine.paginaProfiloChiudiCifrePin.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.PinDelProfilo

internal class ChiudiCifrePinIndietro(
    private val applicazione: Applicazione,
    private val stato: MutableState<GestioneProfili.Bozza>,
    private val pin: PinDelProfilo,
    private val mostraPin: Boolean,
    private val tastiera: SoftwareKeyboardController?,
    private val statoA: MutableState<String?>,
    private val statoB: MutableState<String?>,
    private val statoC: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The draft is read when the callback runs, not when it is built, so the log names
        // whatever draft the state holds at that moment.
        applicazione.azione("profili", "pin ${stato.value.n}: cifre chiuse con Indietro")
        Ordine.paginaProfiloChiudiCifrePin(pin, mostraPin, tastiera, statoA, statoB, statoC, true)
    }
}
