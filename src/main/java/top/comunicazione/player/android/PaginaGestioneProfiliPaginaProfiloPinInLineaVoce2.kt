/*
 * Shows an in-line keyboard for choosing a profile PIN and then typing it again, with the digits
 * shown as dots. It shares the state objects and the Ordine.PaginaProfilopinScritto handler with
 * the in-line field variant. Closing is handled by ChiudiCifrePinLambda, which gets the pin
 * states, the touch flag and the keyboard controller.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.GestioneProfili
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.PinDelProfilo

/** Tastiera in linea per scegliere o ripetere il PIN del profilo. */
class PaginaGestioneProfiliPaginaProfiloPinInLineaVoce2(
    private val activity: MainActivity,
    private val touch: Boolean,
    private val tastieraPin: SoftwareKeyboardController?,
    private val app: Applicazione,
    private val giroPin: MutableIntState,
    private val pinPrimo: MutableState<String?>,
    private val pinStato: PinDelProfilo,
    private val pinInLinea: MutableState<String?>,
    private val pinSbagliato: MutableState<Boolean>,
    private val apriPin: MutableIntState,
    private val bozza: MutableState<GestioneProfili.Bozza>,
    private val ambitoDopoPin: MutableState<String?>,
    private val pinCambiato: MutableState<Boolean>,
    private val ambitoCambiato: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Ogni nuovo giro del PIN ricrea la tastiera da capo
        key(giroPin.intValue) {
            // Unlike the field variant, this prompt has no text for mismatched PINs.
            val etichettaTastiera = if (pinPrimo.value != null) "Ripeti il PIN" else "Scegli il PIN (4 cifre)"
            // Each round starts from an empty value, because iniziale is empty and key rebuilds
            // the keyboard.
            Ordine.TastieraInLinea(
                activity = activity,
                iniziale = "",
                testId = "editor-pin-tastiera",
                px = 4,
                allaTastiera = true,
                titolo = etichettaTastiera,
                // Entered digits are shown as dots.
                valoreVisibile = remember { { "•".repeat(it.length) } },
                chiudi = remember(touch, tastieraPin) {
                    // Rebuilt only when touch or tastieraPin changes, or on a new round through
                    // key. Other constructor values keep the ones captured first.
                    ChiudiCifrePinLambda(pinStato, touch, tastieraPin, pinInLinea, pinPrimo, pinSbagliato)
                },
                suOk = remember(app) {
                    { pin -> Ordine.PaginaProfilopinScritto(pinStato, app, pinPrimo, pinSbagliato, pinInLinea, apriPin, giroPin, bozza, ambitoDopoPin, pinCambiato, ambitoCambiato, pin) }
                },
            )
        }
    }
}
