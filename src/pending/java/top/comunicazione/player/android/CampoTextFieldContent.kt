package top.comunicazione.player.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusProperties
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

import top.comunicazione.player.core.AccessoExternalSyntheticLambda1

class CampoTextFieldContent(
    @JvmField val numerico: Boolean,
    @JvmField val password: Boolean,
    @JvmField val ultimo: Boolean,
    @JvmField val tastiera: SoftwareKeyboardController?,
    @JvmField val suFine: Function0<Unit>,
    @JvmField val suAvanti: Function0<Unit>,
    @JvmField val fuocoManager: FocusManager,
    @JvmField val ricordato: FocusRequester,
    @JvmField val focusabile: Boolean,
    @JvmField val valore: String,
    @JvmField val suCambio: Function1<String, Unit>,
    @JvmField val trasforma: VisualTransformation,
    @JvmField val tag: String?,
) : Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? {
        val impl = composer as Composer
        // Low two bits equal to 2 mean no input changed. If the composer is also skipping, the
        // whole body is skipped.
        if (((changed as Number).toInt() and 3) == 2 && impl.skipping) {
            impl.skipToGroupEnd()
        } else {
            val tvSp = getTvSp(30, impl)
            val style = TextStyle(color = Color(4290427578L), fontSize = tvSp, fontFamily = Poppins)
            val cursore = SolidColor(Colori.oro)
            // numerico takes precedence over password: a numeric field always gets the
            // NumberPassword keyboard.
            val tipo = if (numerico) KeyboardType.NumberPassword else if (password) KeyboardType.Password else KeyboardType.Text
            // Every field except the last offers Next; the last one offers Done.
            val azione = if (!ultimo) ImeAction.Next else ImeAction.Done
            val options = KeyboardOptions(keyboardType = tipo, imeAction = azione)

            // Done: handled with the keyboard controller and the finish callback.
            impl.startReplaceGroup(863678203)
            val controller = tastiera
            val fine = suFine
            // The Done handler is rebuilt only when the controller or finish callback changes, so
            // recomposition reuses the same instance.
            val fineCambiato = impl.changed(controller) or impl.changed(fine)
            var ricordatoFine = impl.rememberedValue()
            // Composer.Empty means nothing has been stored yet, as on the first composition.
            if (fineCambiato || ricordatoFine === Composer.Empty) {
                ricordatoFine = AccessoExternalSyntheticLambda1(controller, 13, fine)
                impl.updateRememberedValue(ricordatoFine)
            }
            val onDone = ricordatoFine as (KeyboardActionScope.() -> Unit)
            impl.endReplaceGroup()

            // Next: handled with the next callback and the focus manager.
            impl.startReplaceGroup(863675186)
            val avanti = suAvanti
            val manager = fuocoManager
            // The Next handler is rebuilt only when the next callback or the manager instance
            // changes.
            val avantiCambiato = impl.changed(avanti) or impl.changedInstance(manager)
            var ricordatoAvanti = impl.rememberedValue()
            if (avantiCambiato || ricordatoAvanti === Composer.Empty) {
                ricordatoAvanti = AccessoExternalSyntheticLambda1(avanti, 14, manager)
                impl.updateRememberedValue(ricordatoAvanti)
            }
            val onNext = ricordatoAvanti as (KeyboardActionScope.() -> Unit)
            impl.endReplaceGroup()

            val actions = KeyboardActions(onDone = onDone, onNext = onNext)
            // Attaching ricordato lets callers move focus onto this field.
            var modifier = Modifier.fillMaxWidth(1.0f).focusRequester(ricordato)
            val testTag = tag
            // With no tag the modifier stays untagged.
            if (testTag != null) {
                modifier = modifier.testTag(testTag)
            }

            impl.startReplaceGroup(863684214)
            val puoFuoco = focusabile
            val fuocoCambiato = impl.changed(puoFuoco)
            var ricordatoFuoco = impl.rememberedValue()
            // The properties lambda is cached per focusabile value, so toggling it replaces the
            // lambda.
            if (fuocoCambiato || ricordatoFuoco === Composer.Empty) {
                ricordatoFuoco = CampoTextFieldContentExternalSyntheticLambda2(puoFuoco)
                impl.updateRememberedValue(ricordatoFuoco)
            }
            val proprieta = ricordatoFuoco as (FocusProperties.() -> Unit)
            impl.endReplaceGroup()

            val modifierFinale = modifier.focusProperties(proprieta)
            BasicTextField(valore, suCambio, modifierFinale, false, style, options, actions, true, 0, 0,
                    trasforma, null, cursore, null, impl, 100663296, 46616)
        }
        return Unit
    }
}
