/*
 * Compose screens for choosing a profile, editing it and typing a name, with sizes given in `tv`
 * units. TelaModerno wraps each screen and, on a TV, supplies LocalScala from the short side of
 * the screen. ProfiliModerno draws one avatar column per list entry and a row of buttons below. It
 * highlights the column whose pair matches `fuoco` and the button picked by SceltaProfiloStato.
 * The editor comes as wide two-column cards (EditorOrizzontale, SchedaCompatta) or as focusable
 * rows (RigaModerno) fed by VoceEditor items. ScriviNomeNostro is an overlay whose text comes from
 * a TastieraStato driven by taps and by a remote-key effect.
 */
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
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.ProfiliListe
import top.comunicazione.player.core.SceltaProfiloStato
import top.comunicazione.player.core.TastieraStato

private val BLU = Color(0xFF2563EB)
/**
 * Colour for the label of the item tagged "editor-elimina", in both RigaModerno and
 * SchedaCompatta.
 */
val ROSSO_ELIMINA = Color(0xFFFF6B6B)
/**
 * Dark text colour used on a focused row, whose background turns white.
 */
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
    // The content is whatever function EditorModernoLambda returns, called at once inside
    // TelaModerno; LocalTouch.current is read here, so the value passed is the one in scope at
    // this point.
    TelaModerno(tvTela) {
        EditorModernoLambda(voci, avatar, LocalTouch.current, applicazione, nome, salvataggioInCorso, focusPrincipale)()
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
    // Only the first item tagged "editor-avatar" goes in the left column; if there is none, the
    // left column shows only the titles, name and progress indicator.
    val voceAvatar = voci.firstOrNull { it.tag == "editor-avatar" }
    // The identity check drops exactly that one instance, so a second item with the same tag still
    // appears as a card; with no avatar item, every item is kept.
    val altre = voci.filter { it !== voceAvatar }
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Box(Modifier.fillMaxSize()) {
        // The same handler serves the system back gesture and the on-screen back button, so both
        // leave the editor the same way.
        val indietro: () -> Unit = { ProfiliModernoLambda21(applicazione, dispatcher, 0)() }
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
            // The left column gets 30% of the usable width but never more than 340, so on narrow
            // screens it shrinks while the cards keep the rest.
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
                            ) { voceAvatar.azione() },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AvatarTondo(avatar, 200, nome)
                        T(voceAvatar.etichetta.uppercase(), 18, GRIGIO, 700, Modifier.padding(top = 12.tv), 1)
                    }
                }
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
            // Its width is the usable width left after the clamped left column, capped at 900.
            // Only this column scrolls; the left one stays fixed.
            Column(
                Modifier
                    .width(min(900f, utile - min(340f, sinistra)).tv)
                    .fillMaxHeight()
                    .sopraLaTastiera()
                    .verticalScroll(ricordaScorrimento()),
            ) {
                // The minimum height keeps the grid area at least 650 tv tall even when there are
                // few cards.
                Column(
                    Modifier.fillMaxWidth().heightIn(min = 650.tv),
                    verticalArrangement = Arrangement.spacedBy(10.tv, Alignment.Top),
                ) {
                    // Schede a coppie, alte quanto la più alta della riga.
                    for (coppia in altre.chunked(2)) {
                        // With IntrinsicSize.Min as the row height, fillMaxHeight on each card
                        // stretches both to the taller of the pair.
                        Row(
                            Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                            horizontalArrangement = Arrangement.spacedBy(10.tv),
                        ) {
                            for (voce in coppia) {
                                SchedaCompatta(voce, Modifier.weight(1f).fillMaxHeight())
                            }
                            // With an odd count the last chunk holds one item; the weighted Spacer
                            // keeps that card at half width. For example, five items make rows of
                            // 2, 2 and 1.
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
    lista: List<Playlist>,
    voci: List<ProfiliListe.Voce>,
    stato: SceltaProfiloStato?,
    fuoco: Pair<Int, Int>?,
    pulsanti: List<Pair<String, () -> Any?>>,
    modifica: Boolean,
    scegli: (ProfiliListe.Voce) -> Unit,
) {
    // No TV scaling is set up here, so sizes use whatever LocalScala is already in scope.
    TelaModerno(false) {
        Box(Modifier.fillMaxSize().background(FONDO), contentAlignment = Alignment.Center) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(40.tv),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(30.tv)) {
                    voci.forEachIndexed { indice, voce ->
                        val nome = voce.profilo?.nome ?: "Aggiungi profilo"
                        // A column is selected when `fuoco` equals (fila, profile number). The add
                        // entry has no profile and counts as number 0, so it matches (fila, 0).
                        val selezionato = fuoco == (voce.fila to (voce.profilo?.n ?: 0))
                        Column(
                            Modifier
                                .testTag("profilo-$indice")
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = ProfiliModernoVoceAction(scegli, voce, 0),
                                ),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Grey in edit mode and white otherwise; a selected entry gets a
                            // filled disc behind the avatar, the others a thin ring.
                            Box(Modifier.fondaleAvatar(if (modifica) GRIGIO else Color.White, selezionato)) {
                                // The add entry has no avatar and gets an empty string.
                                AvatarTondo(voce.profilo?.avatar ?: "", 200, nome, pinAllIngresso = voce.profilo?.pinAllIngresso == true)
                            }
                            T(nome, 22, if (selezionato) Color.White else GRIGIO, 700, Modifier.padding(top = 12.tv), 1)
                            // A second line under the name appears only when the entry carries a
                            // list name.
                            voce.nomeLista?.let { T(it, 16, GRIGIO, righe = 1) }
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(16.tv)) {
                    // A button is highlighted only while the state is on the buttons and its
                    // column equals the button's index; a null state highlights none.
                    pulsanti.forEachIndexed { indice, coppia ->
                        PulsanteProfili(
                            coppia.first,
                            stato?.suPulsanti == true && stato.colonna.intValue == indice,
                            "profili-pulsante-$indice",
                            azione = ProfiliModernoPairAction(coppia, 0),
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
    // The tag gains a "-fuoco" suffix while focused, so the focused button can be found by tag.
    // clip comes before background so the fill takes the rounded shape.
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
        // A primary button is white with black text and icon; the others are translucent white
        // with white text.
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
    // Drives the tag suffix, the white background and the dark text colours; it is updated by
    // onFocusChanged below.
    var fuoco by remember { mutableStateOf(false) }
    val richiestaLocale = remember { FocusRequester() }
    // The requester is taken in priority order: the caller's main one, then the item's own, then
    // one remembered for this row, so outside code can move focus here.
    val richiesta = focusPrincipale ?: voce.richiedi ?: richiestaLocale

    val tag = voce.tag
    val base = Modifier.fillMaxWidth()
    // onFocusChanged sits before focusable in the chain, so it reports the focus of that focusable
    // target.
    var riga = (if (tag != null) base.testTag(if (fuoco) "$tag-fuoco" else tag) else base)
        .focusRequester(richiesta)
        .onFocusChanged { fuoco = it.isFocused }
        .clip(forma(30))
        .background(if (fuoco) Color.White else Color.Transparent)
    val siNo = voce.siNo
    if (siNo != null) {
        // Only yes/no rows intercept keys. Left or right on key-down flips the current value, with
        // null or false becoming true, and consumes the event; every other event, including
        // key-up, is passed on.
        riga = riga.onPreviewKeyEvent { evento ->
            // Sinistra e destra cambiano la scelta senza lasciare la riga.
            if (evento.type == KeyEventType.KeyDown &&
                (evento.key == Key.DirectionLeft || evento.key == Key.DirectionRight)
            ) {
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
            ) { voce.azione() }
            .focusable(true)
            .padding(horizontal = 26.tv, vertical = 16.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (siNo != null) {
            SceltaSiNo(
                voce.etichetta, siNo, fuoco, (tag ?: "editor-sino") + "-scelta", Modifier.weight(1f),
                voce.descrizione, if (fuoco) SCURO_EDITOR else Color.White,
                evidenziato = fuoco,
                testoSi = "S\u00ec",
                testoNo = "No",
                suCambio = { voce.suSiNo?.invoke(it) },
            )
        } else {
            Column(Modifier.weight(1f)) {
                // Colour priority: dark when focused, otherwise red for the delete item, otherwise
                // white.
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
                // valoreSotto puts the value under the label on up to two lines; otherwise it goes
                // at the right end of the row on one line.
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
    // Cards hold no focus state, so the delete item is marked only by its red label.
    val rosso = voce.tag == "editor-elimina"
    val tag = voce.tag
    Column(
        (if (tag != null) modifier.testTag(tag) else modifier)
            .clip(forma(18))
            .background(Color(0x22FFFFFF))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { voce.azione() }
            .padding(horizontal = 18.tv, vertical = 12.tv),
        verticalArrangement = Arrangement.Center,
    ) {
        val siNo = voce.siNo
        if (siNo != null) {
            // The focus argument is always false here; the tag is built by string template, so a
            // null tag yields "null-scelta".
            SceltaSiNo(
                voce.etichetta.uppercase(), siNo, false, "$tag-scelta",
                colore = GRIGIO,
                dimensione = 17,
                testoSi = "S\u00ec",
                testoNo = "No",
                suCambio = { voce.suSiNo?.invoke(it) },
            )
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                T(
                    voce.etichetta.uppercase(), 17, if (rosso) ROSSO_ELIMINA else GRIGIO, 700,
                    Modifier.weight(1f), 2, TextOverflow.Ellipsis,
                )
                // The value sits beside the label only when the item has no inline content, the
                // value is not empty and it is not meant to go below.
                if (voce.inLinea == null && voce.valore.isNotEmpty() && !voce.valoreSotto) {
                    T(voce.valore, 24, Color.White, 700, Modifier.padding(start = 12.tv), 1, TextOverflow.Ellipsis)
                }
            }
        }
        // Below the label the value is shown even if empty, but only when there is no inline
        // content.
        if (voce.inLinea == null && voce.valoreSotto) {
            T(voce.valore, 20, Color.White, 700, Modifier.padding(top = 4.tv), 2)
        }
        voce.descrizione?.let {
            T(it, 16, GRIGIO, modifier = Modifier.padding(top = 4.tv), righe = 2, overflow = TextOverflow.Ellipsis)
        }
        // Inline content, when present, comes last, after the description.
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
    // Both the text and the focus flag are kept as MutableState objects, not just delegated
    // values, so the remote-key effect can read and write the same state the UI shows.
    val testoSt = remember { mutableStateOf(iniziale) }
    var testo by testoSt
    val tastiera = remember { TastieraStato(false, modo) }
    val focusNomeSt = remember { mutableStateOf(false) }
    val focusNome by focusNomeSt
    // 0 = Conferma, 1 = Annulla.
    val accanto = remember { mutableIntStateOf(0) }
    val touch = LocalTouch.current
    // With the remote the arrows move on the on-screen keyboard and, below it, on the two
    // buttons; OK presses the key or the button with the focus.
    DisposableEffect(Unit, effect = ProfiliModernoLambda4(activity, touch, tastiera, suOk, chiudi, massimo, focusNomeSt, accanto, testoSt))
    // A tap anywhere on the dark backdrop outside the panel calls chiudi.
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
                // Only the shown text goes through formatta; the stored text, and what Conferma
                // passes on, stays unformatted.
                T(
                    formatta(testo), 44, Color.White, 700,
                    Modifier.testTag("nome-nostro-testo"), 1, TextOverflow.Ellipsis,
                )
                // A fixed bar placed after the text.
                Box(Modifier.padding(start = 4.tv).width(3.tv).height(48.tv).background(Color.White))
            }
            Box(Modifier.width(620.tv).height(2.tv).background(Color(0x66FFFFFF)))
            Spacer(Modifier.height(20.tv))
            // The keyboard is marked active whenever focus is not on the buttons; it is 320 wide
            // in CIFRE mode and 620 otherwise.
            TastieraNostra(tastiera, !focusNome, if (modo == TastieraStato.Modo.CIFRE) 320 else 620) { colonna, riga ->
                // A tap applies that key, with the same massimo limit as the remote.
                tastiera.tocca(riga, colonna)
                // Whatever applica returns is cut to its first massimo characters, so with massimo
                // 4 a five-character result keeps only its first four.
                testo = tastiera.applica(testo).take(massimo)
            }
            Row(
                Modifier.padding(top = 24.tv),
                horizontalArrangement = Arrangement.spacedBy(16.tv),
            ) {
                // Focus on a button is shown only when focus has left the keyboard and accanto
                // points at it.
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
    // Example: a 960×540 dp screen gives min 540 / 720 = 0.75, so every tv size is drawn at three
    // quarters.
    if (tvTela) {
        // Sulla TV le misure si scalano sul lato corto dello schermo.
        CompositionLocalProvider(
            LocalScala provides min(configurazione.screenWidthDp, configurazione.screenHeightDp) / 720f,
        ) {
            contenuto()
        }
    } else {
        // Off the TV no new scale is provided, so the content uses the enclosing LocalScala.
        contenuto()
    }
}

@Composable
private fun Modifier.fondaleAvatar(colore: Color, pieno: Boolean): Modifier {
    // Remembered per colour and fill, so the drawing lambda is rebuilt only when one of them
    // changes.
    val disegna = remember<DrawScope.() -> Unit>(colore, pieno) {
        {
            // Half the smaller side, so the circle always fits the box and stays centred.
            val raggio = size.minDimension / 2
            if (pieno) {
                drawCircle(colore, raggio)
            } else {
                // The ring's stroke is 6% of the radius: a box 200 pixels across gives radius 100
                // and a 6-pixel stroke.
                drawCircle(colore, raggio, style = Stroke(raggio * 0.06f))
            }
        }
    }
    return drawBehind(disegna)
}

/**
 * Returns a new item with the same fields whose click and yes/no change both run prima first and
 * then the original handler.
 */
fun VoceEditor.primaDi(prima: () -> Unit): VoceEditor {
    // A null yes/no handler stays null, so the copy is still not switchable by handler.
    val suSiNoPrima = suSiNo?.let { originale ->
        { valore: Boolean ->
            prima()
            originale(valore)
        }
    }
    // Inside this lambda azione is the receiver's own handler, so the copy calls the wrapped
    // item's click after prima.
    return VoceEditor(etichetta, valore, descrizione, tag, siNo, suSiNoPrima, valoreSotto, inLinea, richiedi) {
        prima()
        azione()
    }
}
