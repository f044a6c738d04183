package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.math.min
import top.comunicazione.player.core.SceltaProfiloStato
import top.comunicazione.player.core.TastieraStato

private val BLU = Color(0xFF2563EB)
val ROSSO_ELIMINA = Color(0xFFFF6B6B)
val SCURO_EDITOR = Color(0xFF1B1B2A)

@Composable
fun EditorModerno(
    applicazione: Applicazione,
    tvTela: Boolean,
    avatar: String,
    nome: String,
    voci: ArrayList<VoceEditor>,
    salvataggioInCorso: Boolean,
    focusPrincipale: FocusRequester?,
) {
    // Keyed on Unit, so this handler keeps the chiudi, suOk, touch and massimo of the first
    // composition. testo, focusNome and accanto are read through state, so they stay current.
    TelaModerno(tvTela) {
        BoxWithConstraints(Modifier.fillMaxSize().background(FONDO)) {
            // TV screens and landscape windows use two columns. larghezza is passed in unscaled
            // units, so the column widths below are in the same units as .tv.
            if (tvTela || maxWidth > maxHeight) {
                EditorOrizzontale(
                    applicazione, avatar, nome, voci, salvataggioInCorso,
                    maxWidth.value / LocalScala.current,
                )
            } else {
                Column(
                    Modifier.fillMaxSize().verticalScroll(ricordaScorrimento()).padding(vertical = 30.tv),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AvatarTondo(avatar, 160, nome)
                    // In the portrait layout only the first row receives the main focus requester.
                    voci.forEachIndexed { indice, voce ->
                        RigaModerno(voce, if (indice == 0) focusPrincipale else null)
                    }
                }
            }
        }
    }
}

/** Editor su due colonne: avatar e nome a sinistra, griglia di schede a destra. */
@Composable
fun EditorOrizzontale(
    applicazione: Applicazione,
    avatar: String,
    nome: String,
    voci: ArrayList<VoceEditor>,
    salvataggioInCorso: Boolean,
    larghezza: Float,
) {
    // The avatar item is taken out of the list and shown in the left column. All other items
    // become cards.
    val voceAvatar = voci.firstOrNull { it.tag == "editor-avatar" }
    val altre = voci.filter { it !== voceAvatar }
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Box(Modifier.fillMaxSize()) {
        val indietro: () -> Unit = { applicazione.indietro(dispatcher) }
        // Always enabled, so back on this screen always goes through applicazione.indietro.
        BackHandler(true, indietro)
        TastoIndietroTelefono(
            Modifier.align(Alignment.TopStart).padding(start = 64.dp, top = TastoIndietroTelefono.margine()),
            "editor-indietro",
            indietro,
        )
        Row(
            Modifier.align(Alignment.TopCenter).fillMaxHeight().padding(top = 40.tv, bottom = 30.tv),
            horizontalArrangement = Arrangement.spacedBy(40.tv),
        ) {
            // Spazio utile tolti i margini esterni e la distanza tra le colonne.
            val utile = larghezza - 80f - 40
            val sinistra = 0.3f * utile
            Column(
                Modifier.width(min(340f, sinistra).tv).fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                T("Modifica il tuo profilo", 38, Color.White, 800, righe = 2, allineamento = TextAlign.Center)
                T(
                    "Le impostazioni valgono solo per questo profilo.", 20, GRIGIO,
                    modifier = Modifier.padding(top = 6.tv), righe = 2, allineamento = TextAlign.Center,
                )
                if (voceAvatar != null) {
                    Column(
                        Modifier
                            .padding(top = 26.tv)
                            .testTag(voceAvatar.tag ?: "editor-avatar")
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) { voceAvatar.onClick() },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AvatarTondo(avatar, 200, nome)
                        T(voceAvatar.etichetta.uppercase(), 18, GRIGIO, 700, Modifier.padding(top = 12.tv), 1)
                    }
                }
                // A blank name is shown as an ellipsis so the line keeps its height.
                T(
                    if (nome.isBlank()) "\u2026" else nome, 30, Color.White, 700,
                    Modifier.padding(top = 8.tv), 1, TextOverflow.Ellipsis,
                )
                if (salvataggioInCorso) {
                    CircularProgressIndicator(
                        Modifier.padding(top = 14.tv).size(30.tv).testTag("editor-salvo"),
                        Colori.oro,
                    )
                }
            }
            Column(
                Modifier
                    .width(min(900f, utile - min(340f, sinistra)).tv)
                    .fillMaxHeight()
                    .sopraLaTastiera()
                    .verticalScroll(ricordaScorrimento()),
            ) {
                Column(
                    Modifier.fillMaxWidth().heightIn(min = 650.tv),
                    verticalArrangement = Arrangement.spacedBy(10.tv, Alignment.Top),
                ) {
                    // Schede a coppie, alte quanto la più alta della riga.
                    for (coppia in altre.chunked(2)) {
                        Row(
                            Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                            horizontalArrangement = Arrangement.spacedBy(10.tv),
                        ) {
                            for (voce in coppia) {
                                SchedaCompatta(voce, Modifier.weight(1f).fillMaxHeight())
                            }
                            // A lone last card gets an empty partner so it stays half-width
                            // instead of filling the row.
                            if (coppia.size == 1) {
                                Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun ProfiliModerno(
    applicazione: Applicazione,
    nomi: List<String>,
    avatar: ArrayList<String>,
    stato: SceltaProfiloStato?,
    fuoco: Pair<Int, Int>,
    pulsanti: ArrayList<String>,
    modifica: Boolean,
    scegli: (Int) -> Unit,
) {
    TelaModerno(false) {
        Box(Modifier.fillMaxSize().background(FONDO), contentAlignment = Alignment.Center) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(40.tv),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(30.tv)) {
                    nomi.forEachIndexed { indice, nome ->
                        val selezionato = fuoco.first == 0 && fuoco.second == indice
                        Column(
                            Modifier
                                .testTag("profilo-$indice")
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                ) { scegli(indice) },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The ring is filled when selected and only outlined otherwise. It is
                            // grey in edit mode.
                            Box(Modifier.fondaleAvatar(if (modifica) GRIGIO else Color.White, selezionato)) {
                                // A profile with no matching avatar entry gets an empty string.
                                AvatarTondo(avatar.getOrElse(indice) { "" }, 200, nome)
                            }
                            T(nome, 22, if (selezionato) Color.White else GRIGIO, 700, Modifier.padding(top = 12.tv), 1)
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(16.tv)) {
                    pulsanti.forEachIndexed { indice, etichetta ->
                        PulsanteProfili(
                            etichetta,
                            fuoco.first == 1 && fuoco.second == indice,
                            "profili-pulsante-$indice",
                            azione = { scegli(nomi.size + indice) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun PulsanteProfili(
    testo: String,
    fuoco: Boolean,
    tag: String,
    primario: Boolean = false,
    icona: String? = null,
    azione: () -> Unit,
) {
    Row(
        Modifier
            .testTag(if (fuoco) "$tag-fuoco" else tag)
            .anello(fuoco, 40)
            .clip(forma(40))
            .background(if (primario) Color.White else Color(0x40FFFFFF))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { azione() }
            .padding(horizontal = 26.tv, vertical = 12.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icona != null) {
            Icona(icona, 20, if (primario) Color.Black else Color.White, Modifier.padding(end = 10.tv))
        }
        T(testo, 22, if (primario) Color.Black else Color.White, 700, righe = 1)
    }
}

@Composable
fun RigaModerno(
    voce: VoceEditor,
    focusPrincipale: FocusRequester?,
) {
    var fuoco by remember { mutableStateOf(false) }
    val richiestaLocale = remember { FocusRequester() }
    // Priority: the screen's main requester, then the item's own, then a local one.
    val richiesta = focusPrincipale ?: voce.richiedi ?: richiestaLocale

    val tag = voce.tag
    val base = Modifier.fillMaxWidth()
    var riga = (if (tag != null) base.testTag(if (fuoco) "$tag-fuoco" else tag) else base)
        .focusRequester(richiesta)
        .onFocusChanged { fuoco = it.isFocused }
        .clip(forma(30))
        .background(if (fuoco) Color.White else Color.Transparent)
    val siNo = voce.siNo
    if (siNo != null) {
        // Preview handling runs before focus navigation. Consuming the key stops the row from
        // losing focus sideways.
        riga = riga.onPreviewKeyEvent { evento ->
            // Sinistra e destra cambiano la scelta senza lasciare la riga.
            if (evento.type == KeyEventType.KeyDown &&
                (evento.key == Key.DirectionLeft || evento.key == Key.DirectionRight)
            ) {
                // Both directions flip the current value, and a null siNo counts as not true. For
                // example, false becomes true, and so does null.
                voce.suSiNo?.invoke(voce.siNo != true)
                true
            } else {
                false
            }
        }
    }
    Row(
        riga
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { voce.onClick() }
            .focusable(true)
            .padding(horizontal = 26.tv, vertical = 16.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Yes/no items show the toggle instead of a value.
        if (siNo != null) {
            SceltaSiNo(
                voce.etichetta, siNo, fuoco, (tag ?: "editor-sino") + "-scelta", Modifier.weight(1f),
                voce.descrizione, if (fuoco) SCURO_EDITOR else Color.White,
                fuoco = fuoco,
                testoSi = "S\u00ec",
                testoNo = "No",
                compatto = false,
                suCambio = { voce.suSiNo?.invoke(it) },
            )
        } else {
            Column(Modifier.weight(1f)) {
                T(
                    voce.etichetta, 28,
                    if (fuoco) SCURO_EDITOR else if (tag == "editor-elimina") ROSSO_ELIMINA else Color.White,
                    700, righe = 1, overflow = TextOverflow.Ellipsis,
                )
                voce.descrizione?.let {
                    T(
                        it, 18, if (fuoco) Color(0xFF444455) else GRIGIO,
                        righe = 2, overflow = TextOverflow.Ellipsis,
                    )
                }
                // valoreSotto puts the value under the label on up to 2 lines. Otherwise it sits
                // on the right on one line.
                if (voce.valoreSotto) {
                    T(
                        voce.valore, 26, if (fuoco) SCURO_EDITOR else GRIGIO,
                        modifier = Modifier.padding(top = 4.tv), righe = 2,
                    )
                }
            }
            if (!voce.valoreSotto) {
                T(
                    voce.valore, 26, if (fuoco) SCURO_EDITOR else GRIGIO,
                    modifier = Modifier.padding(start = 20.tv), righe = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
fun SchedaCompatta(voce: VoceEditor, modifier: Modifier) {
    // The delete item is drawn in red.
    val rosso = voce.tag == "editor-elimina"
    val tag = voce.tag
    Column(
        (if (tag != null) modifier.testTag(tag) else modifier)
            .clip(forma(18))
            .background(Color(0x22FFFFFF))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { voce.onClick() }
            .padding(horizontal = 18.tv, vertical = 12.tv),
        verticalArrangement = Arrangement.Center,
    ) {
        val siNo = voce.siNo
        if (siNo != null) {
            SceltaSiNo(
                voce.etichetta.uppercase(), siNo, false, "$tag-scelta",
                colore = GRIGIO,
                dimensione = 17,
                testoSi = "S\u00ec",
                testoNo = "No",
                compatto = false,
                suCambio = { voce.suSiNo?.invoke(it) },
            )
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                T(
                    voce.etichetta.uppercase(), 17, if (rosso) ROSSO_ELIMINA else GRIGIO, 700,
                    Modifier.weight(1f), 2, TextOverflow.Ellipsis,
                )
                // A card with inLinea content shows that instead of valore. An empty valore is not
                // shown on the right.
                if (voce.inLinea == null && voce.valore.isNotEmpty() && !voce.valoreSotto) {
                    T(voce.valore, 24, Color.White, 700, Modifier.padding(start = 12.tv), 1, TextOverflow.Ellipsis)
                }
            }
        }
        if (voce.inLinea == null && voce.valoreSotto) {
            T(voce.valore, 20, Color.White, 700, Modifier.padding(top = 4.tv), 2)
        }
        voce.descrizione?.let {
            T(it, 16, GRIGIO, modifier = Modifier.padding(top = 4.tv), righe = 2, overflow = TextOverflow.Ellipsis)
        }
        // Custom content goes last, after the description.
        voce.inLinea?.invoke()
    }
}

@Composable
fun ScriviNomeNostro(
    activity: MainActivity,
    iniziale: String,
    sub: String,
    chiudi: () -> Unit,
    modo: TastieraStato.Modo,
    massimo: Int,
    formatta: (String) -> String = { it },
    suOk: (String) -> Unit,
) {
    var testo by remember { mutableStateOf(iniziale) }
    val tastiera = remember { TastieraStato(false, modo) }
    var focusNome by remember { mutableStateOf(false) }
    // 0 = Conferma, 1 = Annulla.
    val accanto = remember { mutableIntStateOf(0) }
    val touch = LocalTouch.current
    // Only key-down events are handled. Returning false leaves the event to the rest of the
    // activity, for example to the on-screen keyboard while it has focus.
    DisposableEffect(Unit) {
        activity.suTasto = { evento ->
            if (evento.action != KeyEvent.ACTION_DOWN) {
                false
            } else {
                when (evento.keyCode) {
                    KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                        chiudi()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // On touch screens down never moves focus to the buttons, though the key
                        // is still consumed.
                        if (!touch) focusNome = true
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        focusNome = false
                        true
                    }
                    // Left and right are consumed only while the buttons have focus. Otherwise
                    // they fall through to the keyboard.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (focusNome) accanto.intValue = 0
                        focusNome
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (focusNome) accanto.intValue = 1
                        focusNome
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (focusNome) {
                            if (accanto.intValue == 0) suOk(testo) else chiudi()
                            true
                        } else {
                            false
                        }
                    }
                    else -> {
                        val carattere = evento.unicodeChar
                        if (!focusNome && carattere > 0 && testo.length < massimo) {
                            testo += carattere.toChar()
                            true
                        } else {
                            false
                        }
                    }
                }
            }
        }
        onDispose { activity.suTasto = null }
    }
    // Tapping the dimmed backdrop outside the panel closes the screen.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xE6000000))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { chiudi() }
            .testTag("nome-nostro"),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier
                .width(700.tv)
                .clip(forma(16))
                .background(Color(0xF2141414))
                // Assorbe i tocchi sul pannello, che altrimenti chiuderebbero la schermata.
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {}
                .padding(30.tv),
        ) {
            T(sub, 28, Color.White, 700)
            Row(
                Modifier.padding(top = 20.tv, bottom = 14.tv).width(620.tv).height(60.tv),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                T(
                    formatta(testo), 44, Color.White, 700,
                    Modifier.testTag("nome-nostro-testo"), 1, TextOverflow.Ellipsis,
                )
                Box(Modifier.padding(start = 4.tv).width(3.tv).height(48.tv).background(Color.White))
            }
            Box(Modifier.width(620.tv).height(2.tv).background(Color(0x66FFFFFF)))
            Spacer(Modifier.height(20.tv))
            // The keyboard is active only while the buttons do not have focus. The digits layout
            // is narrower: 320 instead of 620.
            TastieraNostra(tastiera, !focusNome, if (modo == TastieraStato.Modo.CIFRE) 320 else 620) { codice, carattere ->
                when (codice) {
                    // Deleting from empty text does nothing. Space and characters obey the same
                    // massimo limit as hardware typing.
                    KeyEvent.KEYCODE_DEL -> if (testo.isNotEmpty()) testo = testo.dropLast(1)
                    KeyEvent.KEYCODE_SPACE -> if (testo.length < massimo) testo += " "
                    else -> carattere?.let { if (testo.length < massimo) testo += it }
                }
            }
            Row(
                Modifier.padding(top = 24.tv),
                horizontalArrangement = Arrangement.spacedBy(16.tv),
            ) {
                PulsanteProfili(
                    "Conferma", focusNome && accanto.intValue == 0, "nome-conferma", true,
                    azione = { suOk(testo) },
                )
                PulsanteProfili(
                    "Annulla", focusNome && accanto.intValue == 1, "nome-annulla",
                    azione = { chiudi() },
                )
            }
        }
    }
}

@Composable
fun TelaModerno(
    tvTela: Boolean,
    contenuto: @Composable () -> Unit,
) {
    val configurazione = LocalConfiguration.current
    if (tvTela) {
        // Sulla TV le misure si scalano sul lato corto dello schermo.
        CompositionLocalProvider(
            LocalScala provides min(configurazione.screenWidthDp, configurazione.screenHeightDp) / 720f,
        ) {
            contenuto()
        }
    } else {
        contenuto()
    }
}

@Composable
private fun Modifier.fondaleAvatar(colore: Color, pieno: Boolean): Modifier {
    // The stroke is 6% of the radius. For example, a 200 px circle has raggio 100 and a 6 px ring.
    val disegna = remember<DrawScope.() -> Unit>(colore) {
        {
            val raggio = size.minDimension / 2
            if (pieno) {
                drawCircle(colore, raggio)
            } else {
                drawCircle(colore, raggio, style = Stroke(raggio * 0.06f))
            }
        }
    }
    return drawBehind(disegna)
}

/**
 * Returns a copy in which prima runs before both the click and the yes/no change. If suSiNo is
 * null it stays null.
 */
fun VoceEditor.primaDi(prima: () -> Unit): VoceEditor {
    val suSiNoPrima = suSiNo?.let { originale ->
        { valore: Boolean ->
            prima()
            originale(valore)
        }
    }
    // Inside this lambda onClick is the receiver's own handler, so the copy calls the wrapped
    // item's click after prima.
    return VoceEditor(etichetta, valore, descrizione, tag, siNo, suSiNoPrima, valoreSotto, inLinea, richiedi) {
        prima()
        onClick()
    }
}
