package top.comunicazione.player.android

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import kotlin.math.max

/**
 * Both companion lambdas always return false.
 */
abstract class Ordine {
    companion object {
        @JvmField
        val webViewPresente: () -> Boolean = { false }

        @JvmField
        val appYoutube: () -> Boolean = { false }
    }
}

/**
 * Campo del codice della TV: con [teletext] un campo di testo con i trattini del codice,
 * altrimenti una tessera che mostra il codice e si apre col tocco.
 */
@Composable
fun CampoCodice(
    value: String,
    teletext: Boolean,
    focus: FocusRequester,
    onChange: (String) -> Unit,
    onAvanti: () -> Unit,
    onTocco: () -> Unit,
) {
    // With teletext the code is typed here; otherwise the tile only shows it and onTocco opens
    // input elsewhere.
    if (teletext) {
        Campo(
            value = value,
            suCambio = onChange,
            etichetta = "Codice della TV (8 cifre)",
            modifier = Modifier.fillMaxWidth().padding(top = 10.tv),
            focus = focus,
            numerica = true,
            requestFocus = true,
            suFine = onAvanti,
            testTag = "collega-campo",
            trasformazione = TrattinoCodice,
        )
    } else {
        Tessera(
            modifier = Modifier.fillMaxWidth().padding(top = 10.tv).testTag("collega-campo-tv"),
            focus = focus,
            suApri = onTocco,
        ) { T(value, 30, Color.White, 700, Modifier, 2) }
    }
}

/**
 * Campo di testo in linea con segnaposto e una linea sotto che si illumina quando il campo ha il fuoco.
 * A ogni cambio di [richiestaFuoco] prende il fuoco e apre la tastiera; a fuoco resta visibile sopra la tastiera.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CampoInLineaTelefono(
    valore: String,
    testTag: String,
    richiestaFuoco: Int,
    lunghezzaMassima: Int,
    dimensione: Int = 30,
    numerico: Boolean = false,
    nascosto: Boolean = false,
    placeholder: String = "",
    suCambio: (String) -> Unit,
    suFine: () -> Unit,
    coloreSegnaposto: Color = Color(0x88FFFFFF),
) {
    val focus = remember { FocusRequester() }
    val tastiera = LocalSoftwareKeyboardController.current
    var aFuoco by remember { mutableStateOf(false) }
    var giaAFuoco by remember { mutableStateOf(false) }
    LaunchedEffect(richiestaFuoco) {
        // Zero means no request. Each new positive value focuses the field and opens the keyboard
        // again, so callers bump the counter to ask again.
        if (richiestaFuoco > 0) {
            focus.requestFocus()
            tastiera?.show()
        }
    }
    val requester = ricordaRequester()
    val density = LocalDensity.current
    // Spazio occupato dalla tastiera, anche dove gli inset non lo riportano
    val spinta = max(WindowInsets.ime.getBottom(density), with(density) { tastieraVecchia().roundToPx() })
    // Keyed on both, so the field scrolls back into view when the keyboard height changes while it
    // keeps focus.
    LaunchedEffect(spinta, aFuoco) {
        if (aFuoco && spinta > 0) requester.bringIntoView()
    }
    Column(Modifier.fillMaxWidth().bringIntoViewRequester(requester)) {
        Box(Modifier.fillMaxWidth().padding(top = 8.tv)) {
            // Drawn under the text field in the same Box, and only while the value is empty.
            if (valore.isEmpty() && placeholder.isNotEmpty()) {
                T(placeholder, dimensione, coloreSegnaposto, 700, Modifier.testTag("$testTag-segnaposto"), 2)
            }
            val stile = TextStyle(color = Color.White, fontSize = dimensione.tvSp, fontWeight = FontWeight.Bold, fontFamily = Poppins)
            val cursore = SolidColor(Color.White)
            val trasformazione = if (nascosto) PasswordVisualTransformation() else VisualTransformation.None
            val opzioni = KeyboardOptions(
                keyboardType = if (numerico) KeyboardType.NumberPassword else KeyboardType.Text,
                imeAction = ImeAction.Done,
            )
            val modifica = Modifier.fillMaxWidth()
                .focusRequester(focus)
                .testTag(testTag)
                .onFocusChanged { stato ->
                    if (giaAFuoco && !stato.isFocused) suFine()
                    if (stato.isFocused) giaAFuoco = true
                    aFuoco = stato.isFocused
                }
            BasicTextField(
                value = valore,
                onValueChange = { nuovo ->
                    val pulito = if (numerico) nuovo.filter { it.isDigit() } else nuovo
                    if (pulito.length <= lunghezzaMassima) suCambio(pulito)
                },
                modifier = modifica,
                textStyle = stile,
                keyboardOptions = opzioni,
                keyboardActions = KeyboardActions(onDone = {
                    tastiera?.hide()
                    suFine()
                }),
                singleLine = true,
                visualTransformation = trasformazione,
                cursorBrush = cursore,
            )
        }
        // Linea sotto il campo: piena a fuoco, attenuata altrimenti
        Box(
            Modifier.fillMaxWidth()
                .padding(top = 6.tv)
                .height(2.tv)
                .background(if (!aFuoco) Color(0x55FFFFFF) else Color.White, RectangleShape)
        )
    }
}
