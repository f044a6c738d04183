/*
 * Shows a hidden, numeric in-line field of at most four digits for choosing a profile PIN and then
 * typing it again. The prompt and placeholder colour depend on pinPrimo and pinSbagliato. Each
 * change is written to pinInLinea and then passed, with all the shared states, to
 * Ordine.PaginaProfilopinScritto.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.GestioneProfili
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import top.comunicazione.player.core.PinDelProfilo

/** Campo in linea per scegliere o ripetere il PIN del profilo. */
class PaginaGestioneProfiliPaginaProfiloPinInLineaVoce1(
    private val pinInLinea: MutableState<String?>,
    private val pinStato: PinDelProfilo,
    private val app: Applicazione,
    private val pinPrimo: MutableState<String?>,
    private val pinSbagliato: MutableState<Boolean>,
    private val giroPin: MutableIntState,
    private val apriPin: MutableIntState,
    private val bozza: MutableState<GestioneProfili.Bozza>,
    private val ambitoDopoPin: MutableState<String?>,
    private val pinCambiato: MutableState<Boolean>,
    private val ambitoCambiato: MutableState<Boolean>
) {
    /**
     * Reads the states during composition, so a change to any of them redraws the field.
     */
    @Composable
    operator fun invoke() {
        // Ogni nuovo giro del PIN ricrea il campo da capo
        key(giroPin.intValue) {
            // A null pinInLinea shows as an empty field.
            val destinatario = pinInLinea.value.orEmpty()
            val numeroLineaPin = apriPin.intValue
            // A stored first PIN always asks for the repeat. The mismatch text appears only while
            // no first PIN is stored and pinSbagliato is true.
            val etichettaPin = if (pinPrimo.value != null) "Ripeti il PIN" else (if (pinSbagliato.value) "I PIN non coincidono: riscegli il PIN (4 cifre)" else "Scegli il PIN (4 cifre)")
            // The second colour is used only in the mismatch case chosen above. Otherwise the
            // placeholder keeps the first colour.
            val coloreErrore = if (pinPrimo.value != null || !pinSbagliato.value) 0x88FFFFFF else 0xFFFF8A80
            // Keyed on app and kept inside key, so a new lambda is built on each PIN round. It
            // holds the state objects, not their values, so it reads current values when called.
            val conclusioneDelPin: (String) -> Unit = remember(app) {
                { pin ->
                    pinInLinea.value = pin
                    // The text is stored before the call, so the field shows the typed digits even
                    // if the handler then clears or changes the states.
                    Ordine.PaginaProfilopinScritto(pinStato, app, pinPrimo, pinSbagliato, pinInLinea, apriPin, giroPin, bozza, ambitoDopoPin, pinCambiato, ambitoCambiato, pin)
                }
            }
            // suFine does nothing, so the PIN is handled only through suCambio on each change.
            Ordine.CampoInLineaTelefono(
                valore = destinatario,
                testTag = "editor-pin-campo",
                richiestaFuoco = numeroLineaPin,
                lunghezzaMassima = 4,
                numerico = true,
                nascosto = true,
                placeholder = etichettaPin,
                suCambio = conclusioneDelPin,
                suFine = {},
                coloreSegnaposto = Color(coloreErrore)
            )
        }
    }
}
