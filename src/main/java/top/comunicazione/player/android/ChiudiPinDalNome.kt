/*
 * When the name field has focus while PIN digit entry is still open, logs the event under
 * "profili" and asks Ordine.paginaProfiloChiudiCifrePin to close the digits.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.PinDelProfilo

// Chiude le cifre del PIN ancora aperte quando il fuoco passa al nome.
internal suspend fun chiudiPinDalNome(
    app: Applicazione,
    nomeAlFuoco: MutableIntState,
    pinInLinea: MutableState<String?>,
    bozza: MutableState<GestioneProfili.Bozza>,
    pinStato: PinDelProfilo,
    touch: Boolean,
    tastieraPin: SoftwareKeyboardController?,
    pinPrimo: MutableState<String?>,
    pinSbagliato: MutableState<Boolean>
) {
    // Needs both a positive focus counter and a non-null in-line PIN; otherwise the call does
    // nothing.
    if (nomeAlFuoco.intValue > 0 && pinInLinea.value != null) {
        // String concatenation prints "null" when the draft has no profile number.
        app.azione("profili", "pin " + bozza.value.n + ": cifre chiuse dal nome")
        Ordine.paginaProfiloChiudiCifrePin(
            pinStato, touch, tastieraPin, pinInLinea, pinPrimo, pinSbagliato, false
        )
    }
}
