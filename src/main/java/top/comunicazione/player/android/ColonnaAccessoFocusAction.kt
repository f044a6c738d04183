package top.comunicazione.player.android

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.CodiceStato
import top.comunicazione.player.core.CodiceStato.Zona

/** Porta il fuoco sul campo, oppure chiude la scrittura e passa alla zona di accesso. */
internal fun ColonnaAccesso(
    controller: SoftwareKeyboardController?,
    stato: CodiceStato,
    owner: FocusManager,
    scrivi: Boolean,
    campo: FocusRequester,
): () -> Unit = {
    if (scrivi) {
        try {
            campo.requestFocus()
        } catch (e: IllegalStateException) {
            // il FocusRequester non è ancora collegato a un nodo
        }
    } else {
        // The keyboard and focus are released before writing mode is switched off.
        chiudiScrittura(controller, owner)
        stato.scrittura = false
        // Leaving writing mode from this field always moves to the ACCEDI zone.
        stato.zona = Zona.ACCEDI
    }
}

/** Porta il fuoco sul secondo campo e apre la tastiera, oppure chiude la scrittura e va avanti. */
internal fun ColonnaAccesso(
    controller: SoftwareKeyboardController?,
    stato: CodiceStato,
    owner: FocusManager,
    scrivi: Boolean,
    campi: List<FocusRequester>,
): () -> Unit = {
    if (scrivi) {
        try {
            // The list must hold at least two requesters, and index 1 is the second field.
            campi[1].requestFocus()
        } catch (e: IllegalStateException) {
            // il FocusRequester non è ancora collegato a un nodo
        }
        // The keyboard is shown even if the focus request failed.
        controller?.show()
    } else {
        chiudiScrittura(controller, owner)
        stato.avanti()
    }
}
