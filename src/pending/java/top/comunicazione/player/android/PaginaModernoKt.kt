package top.comunicazione.player.android

import androidx.compose.foundation.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.altoAMano

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ContenutoCerca(
    applicazione: Applicazione,
    stato: HomeStato,
    tastiera: Boolean,
    q: String,
    aperto: Boolean,
    mic: Boolean,
    risultati: ArrayList<RigheHome.Riga>,
    messaggio: String?,
    onApriRiga: (RigheHome.Riga) -> Unit,
    onCambiaTesto: (String) -> Unit,
    onInviaRicerca: () -> Unit,
    onTastieraChiusa: () -> Unit,
    onMicrofono: () -> Unit,
    onAzioneRiga: (RigheHome.Riga, Int) -> Unit,
    righeTv: List<RigheHome.Riga>,
    onAzioneTv: (RigheHome.Riga, Int) -> Unit,
    onSceltaTv: (RigheHome.Riga) -> Unit,
    filtriTv: List<String>,
    preferiti: List<String>,
) {
    // Senza tastiera la ricerca usa la versione per il telecomando.
    if (!tastiera) {
        CercaTv(
            applicazione, stato, q, mic, risultati, messaggio, onApriRiga, onAzioneRiga, righeTv, onAzioneTv,
            onSceltaTv, filtriTv, preferiti
        )
        // Everything below is built only for the keyboard layout.
        return
    }

    val focusApertura = remember { FocusRequester() }
    val tastiera2 = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    /** Apertura: focus sul campo e tastiera. Chiusura: via la tastiera e il focus. */
    LaunchedEffect(aperto) {
        // Runs only when aperto changes. On first composition with aperto false, it still hides
        // the keyboard and clears focus.
        if (aperto) {
            focusApertura.requestFocus()
            tastiera2?.show()
        } else {
            tastiera2?.hide()
            focusManager.clearFocus()
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(bottom = if (tastiera) tastieraVecchia() else 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top padding is extraCima minus 24.tv, floored at zero. If 24.tv equals 24 dp, this
        // is just altoAMano(). It never goes negative when 24.tv is larger.
        val extraCima = altoAMano() + 24.dp
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = (extraCima - 24.tv).coerceAtLeast(0.dp))
                .padding(
                    horizontal = (if (tastiera) 24 else 60).tv,
                    vertical = (if (tastiera) 24 else 40).tv
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Casella di ricerca: icona, testo e tasto per svuotare.
            Row(
                Modifier
                    .weight(1f)
                    .height(120.tv)
                    .testTag("home-casella")
                    .anello(aperto && !tastiera, 12)
                    .clip(forma(12))
                    .background(Color(0xFF333333))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // The whole box forwards the tap to the field and shows the keyboard, with
                        // no ripple. The keyboard controller may be null, in which case only focus
                        // moves.
                        focusApertura.requestFocus()
                        tastiera2?.show()
                    }
                    .padding(horizontal = 20.tv),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icona("\uf002", 39, Color(0xFFB3B3B3), Modifier.padding(end = 16.tv))
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The placeholder sits under the field in the same Box. It disappears as soon
                    // as q has any character, including a space.
                    if (q.isEmpty()) {
                        T(
                            "Cerca film, serie, canali",
                            39,
                            Color(0xFF8C8C8C),
                            modifier = Modifier.testTag("home-segnaposto"),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    BasicTextField(
                        value = q,
                        onValueChange = onCambiaTesto,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusApertura)
                            .testTag("home-campo"),
                        textStyle = TextStyle(color = Color.White, fontSize = 39.tvSp, fontFamily = Poppins),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = {
                            tastiera2?.hide()
                            focusManager.clearFocus()
                            onInviaRicerca()
                        }),
                        singleLine = true,
                        cursorBrush = SolidColor(Color.White)
                    )
                }
                // The text is owned by the caller. Clearing goes through onCambiaTesto like any
                // other edit.
                if (q.isNotEmpty() && tastiera) {
                    Icona(
                        "\uf00d",
                        28,
                        Color(0xFFB3B3B3),
                        Modifier
                            .padding(start = 12.tv)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onCambiaTesto("") }
                    )
                }
            }
            if (mic) {
                TastoMicrofono("home", 80.tv, 30, Modifier.padding(start = 16.tv)) { onMicrofono() }
            }
        }

        /** Quando la tastiera, dopo essere apparsa, si chiude, la ricerca aperta lo viene a sapere. */
        val imeAperto = WindowInsets.isImeVisible
        // Starts false so that the IME being hidden on first composition does not count as a
        // close. onTastieraChiusa fires only after the keyboard has been seen open, and the flag
        // is reset so it fires once per show-and-hide cycle.
        val tastieraVista = remember { mutableStateOf(false) }
        LaunchedEffect(imeAperto) {
            if (imeAperto) {
                tastieraVista.value = true
            } else if (tastieraVista.value && aperto && tastiera) {
                tastieraVista.value = false
                onTastieraChiusa()
            }
        }

        // A query of only spaces counts as blank. With no results it still shows the hint instead
        // of the list.
        if (q.isBlank() && risultati.isEmpty()) {
            T(
                "Scrivi un titolo, o tocca il microfono",
                26,
                Color(0xFF8C8C8C),
                modifier = Modifier.padding(horizontal = (if (tastiera) 24 else 60).tv)
            )
        } else {
            // The message is shown above the list even when there are results.
            if (messaggio != null) {
                T(
                    messaggio,
                    24,
                    Color(0xFF8C8C8C),
                    modifier = Modifier
                        .padding(horizontal = (if (tastiera) 24 else 60).tv, vertical = 8.tv)
                        .testTag("home-nessuno")
                )
            }
            val statoLista = ricordaLista(q)
            if (!tastiera) {
                SeguiIlFuoco(
                    statoLista,
                    true,
                    risultati.isNotEmpty(),
                    { stato.esciDallaCerca() },
                    null,
                    { stato.fuocoSuMenu() }
                )
            }
            // Al cambio del primo risultato la lista torna in cima.
            val chiave = risultati.firstOrNull()?.id
            // Keyed on the first result's id, not the whole list. A new list that starts with the
            // same item keeps its scroll position. An empty list gives a null key and no scroll.
            LaunchedEffect(statoLista, chiave) {
                if (risultati.isNotEmpty()) statoLista.scrollToItem(0)
            }
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("home-risultati"),
                state = statoLista
            ) {
                // Ids must be unique within risultati, since LazyColumn throws on duplicate keys.
                // The same id also keeps a row's state across updates.
                items(risultati, key = { it.id }) { riga ->
                    RigaCerca(applicazione, stato, riga, tastiera, onAzioneRiga, preferiti, onApriRiga)
                }
            }
        }
    }
}
