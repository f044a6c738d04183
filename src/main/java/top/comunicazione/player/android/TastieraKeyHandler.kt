/*
 * Turns remote-control and keyboard key presses into moves on a TastieraStato and edits to a
 * shared text state. A boolean state records whether focus is on a pair of buttons below the keys.
 * On the buttons, left and right select button 0 or 1, and confirm either sends the text or exits.
 * On the keys, confirm applies the focused key to the text. Each edit is cut to lunghezza and
 * reported through onModifica.
 */
package top.comunicazione.player.android

import android.view.KeyEvent

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import top.comunicazione.player.core.TastieraStato

class TastieraKeyHandler(
    private val stato: TastieraStato,
    private val onInvio: (String) -> Unit,
    private val onEsci: () -> Unit,
    private val sulPulsante: MutableState<Boolean>,
    private val pulsanteSelezionato: MutableIntState,
    private val testo: MutableState<String>,
    private val lunghezza: Int,
    private val onModifica: (String) -> Unit,
) : Function1<KeyEvent?, Boolean> {
    override fun invoke(e: KeyEvent?): Boolean {
        // Only key-down events act, but other actions still return true, so they are consumed as
        // well.
        if (e!!.getAction() != KeyEvent.ACTION_DOWN) {
            return true
        }

        val code = e.getKeyCode()
        if (code == KeyEvent.KEYCODE_DPAD_UP) {
            // Pressing up from the buttons returns to the keys, and entraDalBasso lets stato
            // choose where focus re-enters.
            if (sulPulsante.value) {
                sulPulsante.value = false
                stato.entraDalBasso()
            } else {
                stato.su()
            }
        } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!sulPulsante.value) {
                // When stato.giu() returns false, focus drops to the buttons instead.
                if (!stato.giu()) {
                    sulPulsante.value = true
                }
            }
        } else if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (sulPulsante.value) {
                pulsanteSelezionato.intValue = 0
            } else {
                stato.sinistra()
            }
        } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (sulPulsante.value) {
                pulsanteSelezionato.intValue = 1
            } else {
                stato.destra()
            }
        } else if ((code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)
            || code == KeyEvent.KEYCODE_NUMPAD_ENTER
        ) {
            // Repeats from a held key are ignored, so one press confirms only once.
            if (e.getRepeatCount() == 0) {
                if (sulPulsante.value) {
                    if (pulsanteSelezionato.intValue == 0) {
                        onInvio.invoke(testo.value)
                    } else {
                        onEsci.invoke()
                    }
                } else {
                    // For example, with lunghezza 4 and text "1234", anything that applica adds is
                    // cut back to "1234".
                    testo.value = stato.applica(testo.value).take(lunghezza)
                    onModifica.invoke(testo.value)
                }
            }
        } else if (code in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
            // KEYCODE_0 is 7, so subtracting 7 yields the typed digit
            testo.value = (testo.value + (e.getKeyCode() - 7)).take(lunghezza)
            onModifica.invoke(testo.value)
        } else if (code == KeyEvent.KEYCODE_BACK) {
            // Back exits directly, wherever the focus is.
            onEsci.invoke()
        }
        // Every key event is reported as handled, including unrecognised ones.
        return true
    }
}
