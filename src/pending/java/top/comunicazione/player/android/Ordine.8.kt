package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow

abstract class Ordine {
    companion object {
        @JvmStatic
        @Composable
        fun ImpostaPin(activita: MainActivity?, chiudi: () -> Unit, suPin: (String) -> Unit) {
            // A null pinPrimo means the first entry is awaited; otherwise it holds that entry
            // until it is confirmed.
            var pinPrimo by remember { mutableStateOf<String?>(null) }
            var passo by remember { mutableIntStateOf(0) }
            // Every change of passo recreates the keypad, so digits typed in the previous round
            // are discarded and each entry starts empty. This is still needed on a mismatch, where
            // only the title would otherwise change.
            key(passo) {
                val titolo = if (pinPrimo == null) "Scegli il PIN (4 cifre)" else "Ripeti il PIN"
                TastierinoLibero(activita, titolo, true) { inserito ->
                    val primo = pinPrimo
                    when {
                        primo == null -> { // primo inserimento: chiede conferma
                            pinPrimo = inserito
                            passo++
                        }
                        // suPin runs only when both entries match, and always before chiudi.
                        primo == inserito -> {
                            suPin(inserito)
                            chiudi()
                        }
                        else -> { // i due PIN non coincidono: ricomincia
                            pinPrimo = null
                            passo++
                        }
                    }
                }
            }
        }

        // Intestazione della ricerca: il campo prende il focus e attiva la tastiera, con una X per svuotarlo.
        @JvmStatic
        @Composable
        fun IntestazioneCercaTelefono(
            applicazione: Applicazione,
            query: String,
            mostraMicrofono: Boolean,
            onQueryChange: (String) -> Unit,
            onMicrofono: () -> Unit,
        ) {
            val richiestaFocus = remember { FocusRequester() }
            val tastiera = LocalSoftwareKeyboardController.current
            val focusManager = LocalFocusManager.current
            // With Unit as key this runs once each time the header enters composition. If it opens
            // with text already present, the keyboard is not forced up.
            LaunchedEffect(Unit) {
                if (query.isEmpty()) {
                    // It runs after composition, when the focusRequester modifier is already
                    // attached to the field.
                    richiestaFocus.requestFocus()
                    tastiera?.show()
                }
            }
            // Indietro, titolo, casella di ricerca e microfono sulla stessa riga.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.tv),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Indietro: chiude la ricerca.
                CerchioIntestazione("\uf060", false, "indietro", "indietro-fuoco", Modifier.padding(end = 16.tv)) {
                    // Both flags are set together, so closing the search counts as backward
                    // navigation.
                    applicazione.ricercaAperta = false; applicazione.direzioneIndietro = true
                }
                T("Ricerca", sizeSp = 30, peso = 500, modifier = Modifier.padding(end = 20.tv), maxLines = 1)
                // Casella di ricerca (occupa il resto): lente, campo di testo, X per svuotare.
                Row(
                    modifier = Modifier.weight(1f).height(72.tv).testTag("cerca-casella")
                        .clip(forma(12)).background(Color(0xFF333333))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { richiestaFocus.requestFocus(); tastiera?.show() }
                        .padding(horizontal = 18.tv),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // lente d'ingrandimento
                    Icona("\uf002", dim = 28, color = Color(0xFFB3B3B3), modifier = Modifier.padding(end = 14.tv))
                    // Tapping anywhere on the box, not just the text, focuses the field, with no
                    // ripple.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // Segnaposto: visibile solo quando il campo è vuoto.
                        if (query.isEmpty()) {
                            T("Cerca film, serie, canali", sizeSp = 26,
                                color = Color(0xFF8C8C8C),
                                modifier = Modifier.testTag("cerca-segnaposto"), maxLines = 1,
                                overflow = TextOverflow.Ellipsis)
                        }
                        // The transparent field is drawn over the placeholder in the same Box. On
                        // Search the keyboard is hidden and focus cleared before scegliCerca runs.
                        BasicTextField(
                            value = query, onValueChange = onQueryChange,
                            modifier = Modifier.fillMaxWidth().focusRequester(richiestaFocus).testTag("cerca-campo"),
                            singleLine = true,
                            textStyle = TextStyle(color = Color.White, fontSize = 26.tvSp, fontFamily = Poppins),
                            cursorBrush = SolidColor(Color.White),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = {
                                tastiera?.hide(); focusManager.clearFocus(); applicazione.scegliCerca()
                            }),
                        )
                    }
                    // The X appears only with text. Clearing it through onQueryChange brings the
                    // placeholder back.
                    if (query.isNotEmpty()) {
                        Icona("\uf00d", dim = 24, color = Color(0xFFB3B3B3),
                            modifier = Modifier.padding(start = 10.tv).testTag("cerca-svuota")
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                ) { onQueryChange("") })
                    }
                }
                // Microfono (dettatura), se disponibile.
                if (mostraMicrofono) {
                    TastoMicrofono(campo = "cerca", altezza = 64.tv, iconaPt = 26, modifier = Modifier.padding(start = 14.tv), onClick = { onMicrofono() })
                }
            }
        }
    }
}
