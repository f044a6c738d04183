package top.comunicazione.player.android

import androidx.compose.ui.platform.PlatformTextInputMethodRequest
import androidx.compose.ui.platform.PlatformTextInputSession

// Avvolge ogni richiesta di metodo di input del campo password prima di
// avviarla nella sessione.
internal object PasswordVisibleInput {
suspend fun interceptStartInputMethod(
    request: PlatformTextInputMethodRequest,
    scope: PlatformTextInputSession,
): Nothing {
    // startInputMethod never returns normally, hence Nothing; the request is wrapped before
    // starting.
    scope.startInputMethod(InputMethodRequestImpl(request))
}
}
