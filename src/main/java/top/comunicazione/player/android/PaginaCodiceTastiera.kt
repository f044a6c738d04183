package top.comunicazione.player.android

import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.CodiceStato

// Osserva lo stato della tastiera: la segna come vista quando è su e, quando si chiude,
// chiude anche la scrittura (senza riaprire la tastiera).
private fun aggiornaTastiera(
    tastieraVisibile: Boolean, touch: Boolean, cs: CodiceStato, app: Applicazione,
    tastieraVista: androidx.compose.runtime.MutableState<Boolean>,
    tastiera: SoftwareKeyboardController?,
    fuocoManager: androidx.compose.ui.focus.FocusManager?,
) {
    // While the keyboard is visible it is only recorded as seen.
    if (tastieraVisibile) { tastieraVista.value = true; return }
    // Acts only on a close after the keyboard was seen, without touch, while writing.
    if (!tastieraVista.value || touch || !cs.scrittura) return
    // tastiera era su ed è stata chiusa.
    app.azione("codice", "tastiera chiusa")
    chiudiScrittura(tastiera, fuocoManager)
    if (cs.scrittura) cs.scrittura = false
}
