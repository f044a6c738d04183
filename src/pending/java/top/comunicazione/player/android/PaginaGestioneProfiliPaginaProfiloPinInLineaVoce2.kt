package top.comunicazione.player.android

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
    private val bozza: MutableState<String?>,
    private val ambitoDopoPin: MutableState<String?>,
    private val pinCambiato: MutableState<String?>,
    private val ambitoCambiato: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // Ogni nuovo giro del PIN ricrea la tastiera da capo
        key(giroPin.intValue) {
            // Unlike the in-line field, this label never shows the mismatch message.
            val etichettaTastiera = if (pinPrimo.value != null) "Ripeti il PIN" else "Scegli il PIN (4 cifre)"
            // The value is always empty, so every giro starts with no digits. Entered digits are
            // hidden behind dots.
            Ordine.TastieraInLinea(
                activity = activity,
                destinatario = "",
                rigaCommittente = "editor-pin-tastiera",
                lunghezzaMaxima = 4,
                nascostaDaPunti = true,
                suggerimento = etichettaTastiera,
                aNumero = remember { MenuLateraleExternalSyntheticLambda0(11) },
                aNastro = remember(touch, tastieraPin) {
                    // Rebuilt when touch mode or the keyboard controller changes. The controller
                    // may be null.
                    PaginaGestioneProfiliKtExternalSyntheticLambda5(pinStato, touch, tastieraPin, pinInLinea, pinPrimo, pinSbagliato, 1)
                },
                aProntoOA_A = remember(app) {
                    // Kept per app, and recreated with each new giro because it sits inside key.
                    PaginaCercaKtExternalSyntheticLambda15(pinStato, app, pinPrimo, pinSbagliato, pinInLinea, apriPin, giroPin, bozza, ambitoDopoPin, pinCambiato, ambitoCambiato)
                },
            )
        }
    }
}
