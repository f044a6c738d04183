/*
 * Builds the login column of the code page and the small function objects that its controls call.
 * The text fields write into shared MutableState holders, and the login action reads those same
 * holders later. Without touch, the shared CodiceStato zona decides which control is drawn as
 * focused, and the field callbacks move it from the user name to the password and then to the
 * login button. With touch, zona is not consulted, and finishing a field hides the keyboard and
 * clears focus instead. Login runs in the given coroutine scope and is guarded by the in-progress
 * flag.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.CodiceStato

// Moves on from the user name field.
private class AvantiUtente(private val touch: Boolean, private val campi: List<FocusRequester>, private val tastiera: SoftwareKeyboardController?, private val cs: CodiceStato, private val fuocoManager: FocusManager?) : Function0<Unit> {
    /**
     * Without touch, it asks each requester in campi for focus in list order, so the last one in
     * the list is asked last, and then sets zona to PASSWORD. With touch, it only hides the
     * keyboard, force-clears focus and leaves zona unchanged.
     */
    override fun invoke() {
        if (!touch) {
            for (fr in campi) fr.requestFocus()
        } else {
            tastiera?.hide()
            fuocoManager?.clearFocus(force = true)
        }

        if (!touch) cs.zona = CodiceStato.Zona.PASSWORD
    }
}

// Closes the password field and moves to the login button.
private class FinePassword(private val touch: Boolean, private val fAccedi: FocusRequester, private val cs: CodiceStato, private val tastiera: SoftwareKeyboardController?, private val fuocoManager: FocusManager?) : Function0<Unit> {
    /**
     * Without touch, focus goes to the login button and zona becomes ACCEDI. The keyboard hide and
     * the forced focus clear then run in both modes, after that request on the non-touch path.
     */
    override fun invoke() {
        if (!touch) {
            fAccedi.requestFocus()
            cs.zona = CodiceStato.Zona.ACCEDI
        }
        tastiera?.hide()
        fuocoManager?.clearFocus(force = true)
    }
}

/**
 * Toggles privacy through privacyCommuta, which receives both the shared flag holder and the app.
 */
private class CommutaPrivacy(private val app: Applicazione, private val privacyOn: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        privacyCommuta(privacyOn, app)
    }
}

/**
 * Writes each edit straight into the holder, so the field shows the text read back from that
 * holder on the next recomposition.
 */
private class AggiornaTesto(private val stato: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(testo: String) {
        stato.value = testo
    }
}

private class AccediClick(private val app: Applicazione, private val scope: CoroutineScope, private val inCorso: MutableState<Boolean>, private val utente: MutableState<String>, private val password: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        // The flag is set before the launch, so a second tap that arrives before the coroutine
        // starts is dropped instead of starting a second login.
        if (inCorso.value) return
        inCorso.value = true
        scope.launch {
            try {
                accediSospeso(app, utente, password, inCorso)
            } finally {
                inCorso.value = false
            }
        }
    }
}

private class ApriRegistrazione(private val app: Applicazione) : Function0<Unit> {
    override fun invoke() {
        // Builds a PagineAzioni for app with 10 and invokes it at once, creating a new instance on
        // every click.
        PagineAzioni(app, 10)()
    }
}

/**
 * Holds every state holder, focus requester and controller the column needs, so the composable
 * takes only a modifier. The same holders are shared with the callbacks it creates.
 */
class PaginaCodiceColonnaAccesso(private val touch: Boolean, private val app: Applicazione, private val cs: CodiceStato, private val fUtente: FocusRequester, private val tastiera: SoftwareKeyboardController?, private val fuocoManager: FocusManager?, private val fPassword: FocusRequester, private val utenteState: MutableState<String>, private val campi: List<FocusRequester>, private val passwordState: MutableState<String>, private val fAccedi: FocusRequester, private val privacyOnState: MutableState<Boolean>, private val scope: CoroutineScope, private val inCorsoState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(mod: Modifier) {
        Column(mod) {
            if (!touch) {
                T("Accedi al tuo account", 34, Color.White, 600, Modifier.padding(bottom = 8.tv), 1)
            }
            Column(Modifier.padding(vertical = 24.tv), verticalArrangement = Arrangement.spacedBy(44.tv)) {
                // The focused value is null with touch; otherwise it is true only for the control
                // whose zona matches cs.zona. For example, zona PASSWORD marks only the password
                // field.
                val utenteFocused = if (!touch) cs.zona == CodiceStato.Zona.UTENTE else null
                // Remembered without keys, so the callback keeps the holder from the first
                // composition.
                val suUtente = remember { AggiornaTesto(utenteState) }
                // Only a change of touch, tastiera or fuocoManager rebuilds the callback. The
                // campi and cs it uses stay the ones captured at the last build.
                val avantiUtente = remember(touch, tastiera, fuocoManager) { AvantiUtente(touch, campi, tastiera, cs, fuocoManager) }
                Campo(utenteState.value, suUtente, "Nome utente", Modifier.fillMaxWidth(), focusRequester = fUtente, onNext = avantiUtente, testTag = "campo-utente", focused = utenteFocused, touch = touch)

                val passwordFocused = if (!touch) cs.zona == CodiceStato.Zona.PASSWORD else null
                val suPassword = remember { AggiornaTesto(passwordState) }
                val finePassword = remember(touch, tastiera, fuocoManager) { FinePassword(touch, fAccedi, cs, tastiera, fuocoManager) }
                Campo(passwordState.value, suPassword, "Inserisci la password", Modifier.fillMaxWidth(), true, fPassword, lastField = true, onDone = finePassword, testTag = "campo-password", focused = passwordFocused, touch = touch)
            }
            if (touch) {
                val commuta = remember(app) { CommutaPrivacy(app, privacyOnState) }
                RigaPrivacyTelefono(privacyOnState.value, commuta)
            } else {
                Row(Modifier.padding(bottom = 30.tv)) {
                    // The label follows the current flag, for example "Privacy: ON" when
                    // privacyOnState is true. The empty lambda goes in the slot before commuta.
                    val testo = "Privacy: " + (if (privacyOnState.value) "ON" else "OFF")
                    val privacyFocused = if (!touch) cs.zona == CodiceStato.Zona.PRIVACY else null
                    val commuta = remember(app) { CommutaPrivacy(app, privacyOnState) }
                    TesseraMenu(Modifier.width(360.tv).testTag("codice-privacy"), testo, false, privacyFocused, {}, commuta)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(30.tv), verticalAlignment = Alignment.CenterVertically) {
                val accediFocused = if (!touch) cs.zona == CodiceStato.Zona.ACCEDI else null
                // The callback is passed the text holders themselves, not their current text, so
                // edits made after it is built still reach accediSospeso.
                val accedi = remember(app, scope) { AccediClick(app, scope, inCorsoState, utenteState, passwordState) }
                Pulsante("Accedi", Modifier.testTag("accedi"), fAccedi, true, inCorsoState.value, accediFocused, accedi)

                // The register button shows as focused when zona is ESCI.
                val registratiFocused = if (!touch) cs.zona == CodiceStato.Zona.ESCI else null
                val registrati = remember(app) { ApriRegistrazione(app) }
                Pulsante("Registrati sulla web", Modifier.testTag("registrati"), focused = registratiFocused, onClick = registrati)
            }
        }
    }
}
