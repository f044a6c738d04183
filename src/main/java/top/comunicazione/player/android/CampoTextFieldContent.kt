/*
 * Renders a single-line, full-width text input whose keyboard type, IME action, focus behaviour
 * and test tag all come from constructor values. The instance is built with every value and
 * callback, and invoke builds a BasicTextField from them. numerico and password pick the keyboard,
 * ultimo picks between moving on and finishing, and focusabile and tag shape the modifier chain.
 * The caller owns the text: valore is what is shown and each edit goes out through suCambio, so
 * the caller must pass the new value back for the text to change.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation

class CampoTextFieldContent(
    @JvmField val numerico: Boolean,
    @JvmField val password: Boolean,
    @JvmField val ultimo: Boolean,
    @JvmField val tastiera: SoftwareKeyboardController?,
    @JvmField val suFine: Function0<Unit>,
    @JvmField val suAvanti: (() -> Unit)?,
    @JvmField val fuocoManager: FocusManager,
    @JvmField val ricordato: FocusRequester,
    @JvmField val focusabile: Boolean,
    @JvmField val valore: String,
    @JvmField val suCambio: Function1<String, Unit>,
    @JvmField val trasforma: VisualTransformation,
    @JvmField val tag: String?,
) {

    @Composable
    operator fun invoke() {
            val tvSp = 30.tvSp
            val style = TextStyle(color = Color(4290427578L), fontSize = tvSp, fontFamily = Poppins)
            val cursore = SolidColor(Colori.oro)
            // numerico wins over password, so both true gives NumberPassword, and only password
            // true gives Password.
            val tipo = if (numerico) KeyboardType.NumberPassword else if (password) KeyboardType.Password else KeyboardType.Text
            // Only the field marked ultimo offers Done; every other field offers Next.
            val azione = if (!ultimo) ImeAction.Next else ImeAction.Done
            val options = KeyboardOptions(keyboardType = tipo, imeAction = azione)

            // Done: handled with the keyboard controller and the finish callback.
            val onDone: KeyboardActionScope.() -> Unit = { tastiera?.hide(); suFine() }
            // Next: handled with the next callback and the focus manager.
            val onNext: KeyboardActionScope.() -> Unit = { suAvanti?.invoke() ?: fuocoManager.moveFocus(FocusDirection.Down) }

            // Invoking suAvanti yields Unit, so the elvis in onNext moves focus down only when
            // suAvanti is null. In onDone, a null tastiera just skips hiding the keyboard before
            // suFine runs.
            val actions = KeyboardActions(onDone = onDone, onNext = onNext)
            var modifier = Modifier.fillMaxWidth(1.0f).focusRequester(ricordato)
            val testTag = tag
            // The test tag is added only when tag is non-null.
            if (testTag != null) {
                modifier = modifier.testTag(testTag)
            }

            val puoFuoco = focusabile
            // canFocus is set from focusabile after ricordato is attached, so with focusabile
            // false the field cannot take focus even though it still carries the requester.
            val modifierFinale = modifier.focusProperties { canFocus = puoFuoco }
            BasicTextField(valore, suCambio, modifierFinale, textStyle = style, keyboardOptions = options, keyboardActions = actions,
                    singleLine = true, visualTransformation = trasforma, cursorBrush = cursore)
    }
}
