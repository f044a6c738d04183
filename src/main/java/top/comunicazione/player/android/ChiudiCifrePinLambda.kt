package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.PinDelProfilo

/**
 * Forwards the profile, flag, keyboard controller and three states unchanged, always passing true
 * as the last argument to paginaProfiloChiudiCifrePin.
 */
internal class ChiudiCifrePinLambda(
    private val profilo: PinDelProfilo,
    private val flag: Boolean,
    private val controller: SoftwareKeyboardController?,
    private val state: MutableState<String?>,
    private val state1: MutableState<String?>,
    private val state2: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        Ordine.paginaProfiloChiudiCifrePin(
            profilo, flag, controller, state, state1, state2, true
        )
    }
}
