package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.comunicazione.player.core.RigheIntere
import top.comunicazione.player.core.XxxStato

/**
 * Barra del catalogo XXX: una linguetta per scheda, il campo di ricerca e,
 * su touch, il tasto microfono.
 */
@Composable
fun LinguetteXxx(
    scheda: XxxStato.Scheda,
    riga: XxxStato.Riga?,
    touch: Boolean,
    testo: String,
    suScheda: (XxxStato.Scheda) -> Unit,
    suCampo: () -> Unit,
    suTesto: (String) -> Unit,
    micDisponibile: Boolean = false,
    onVoicePressed: () -> Unit = {}
) {
    // Spostamento orizzontale accumulato durante il trascinamento sulla barra.
    var accumulo = 0f
    // The same inset is applied on both the start and end sides.
    val sinistra = (if (touch) 24 else 60).tv + rientroMenu()
    // Su TV il campo è "a fuoco" quando la riga selezionata è quella del campo.
    val campoAFuoco = !touch && riga == XxxStato.Riga.CAMPO
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("xxx-linguette")
            // Swipe orizzontale sulla barra: passa da una scheda all'altra.
            .pointerInput(scheda) {
                // The gesture block restarts only when scheda changes, so the current tab it reads
                // is always up to date. The drag must travel more than 56 dp (converted to pixels
                // here) before it switches tab.
                val zonaSwipe = 56.dp.toPx()
                detectHorizontalDragGestures(
                    onDragEnd = {
                        when {
                            // A leftward drag (negative total) goes from LIVE to FILM, and a
                            // rightward one from FILM to LIVE. Any other tab, or a drag toward the
                            // side already shown, does nothing.
                            accumulo < -zonaSwipe -> {
                                if (scheda == XxxStato.Scheda.LIVE) suScheda(XxxStato.Scheda.FILM)
                            }
                            accumulo > zonaSwipe -> {
                                if (scheda == XxxStato.Scheda.FILM) suScheda(XxxStato.Scheda.LIVE)
                            }
                        }
                        accumulo = 0f
                    },
                    onDragCancel = { accumulo = 0f },
                    onHorizontalDrag = { _, delta -> accumulo += delta }
                )
            }
            .padding(start = sinistra, top = (if (touch) 8 else 40).tv, end = sinistra, bottom = 10.tv),
        horizontalArrangement = Arrangement.spacedBy(if (touch) 16.dp else 48.tv),
        verticalAlignment = Alignment.Top
    ) {
        // The tabs appear in the order the Scheda values are declared.
        XxxStato.Scheda.values().forEach { v ->
            val attiva = v == scheda
            // La linguetta è "viva" quando la riga selezionata è quella della sua scheda.
            val vive = riga == if (v == XxxStato.Scheda.LIVE) XxxStato.Riga.LIVE else XxxStato.Riga.FILM
            // Keying on suScheda and v keeps the same lambda across recompositions unless one of
            // them changes.
            val toccata = remember(suScheda, v) { { suScheda(v) } }
            Linguetta(v, attiva, vive, touch, toccata)
        }
        // The same requester is used by the tap handler and the text field. requestFocus is only
        // called on touch, which is the only case where the field carrying it exists.
        val focusRequester = remember { FocusRequester() }
        Row(
            modifier = Modifier
                .then(if (touch) Modifier.weight(1f).widthIn(max = 300.dp) else Modifier.width(560.tv))
                .padding(start = if (touch) 0.dp else 0.tv)
                .height(if (touch) 40.dp else 52.tv)
                .testTag(if (campoAFuoco) "xxx-fuoco-ricerca" else "xxx-campo-ricerca")
                .anello(12, campoAFuoco)
                .clip(forma(12))
                .background(Color(0xFF333333), RectangleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    // Su touch il tap porta il fuoco al campo; su TV lo segnala al chiamante.
                    onClick = remember(touch, suCampo) {
                        { if (touch) focusRequester.requestFocus() else suCampo() }
                    }
                )
                .padding(horizontal = 16.tv),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icona("\uf002", if (touch) 20 else 24, GRIGIO_CAMPO, Modifier.padding(end = 10.tv))
            if (touch) {
                // The placeholder sits under the text field in the same Box and shows only while
                // the text is empty.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // Segnaposto mostrato a campo vuoto.
                    if (testo.isEmpty()) {
                        Text(
                            text = "Cerca un titolo, un canale o una categoria",
                            modifier = Modifier.testTag("xxx-testo-ricerca"),
                            color = GRIGIO_CAMPO,
                            fontSize = (LocalScalaTesto.current * 14).sp,
                            fontFamily = Poppins,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    // Gaining focus, by tap or otherwise, reports the field to the caller.
                    // Pressing the keyboard's search key runs no action of its own.
                    BasicTextField(
                        value = testo,
                        onValueChange = suTesto,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester)
                            .onFocusChanged { if (it.isFocused) suCampo() }
                            .testTag("xxx-campo"),
                        textStyle = TextStyle(
                            color = Color.White,
                            fontSize = (LocalScalaTesto.current * 15).sp,
                            fontFamily = Poppins
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = {}),
                        singleLine = true,
                        cursorBrush = SolidColor(Color.White)
                    )
                }
            } else {
                // On TV there is no editable field, only a label. It shows the placeholder in
                // grey, or the current text in white.
                T(
                    if (testo.isEmpty()) "Cerca un titolo, un canale o una categoria" else testo,
                    22,
                    if (testo.isNotEmpty()) Color.White else GRIGIO_CAMPO,
                    modifier = Modifier.weight(1f).testTag("xxx-testo-ricerca"),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The microphone button is shown only on touch, and only when the caller says voice input
        // is available.
        if (touch && micDisponibile) {
            TastoMicrofono("xxx", 40.dp, 20) { onVoicePressed() }
        }
    }
}

/** Conteggio della categoria formattato con [RigheIntere.migliaia]; nulla se assente o non positivo. */
@Composable
fun NumeroCategoria(conteggio: Int?, grigio: Color) {
    // Null, zero and negative counts draw nothing at all.
    if (conteggio == null || conteggio <= 0) return
    val touch = LocalTouch.current
    val n = RigheIntere.migliaia(conteggio)
    // As a polite live region, a changed count is announced by accessibility services without
    // interrupting what they are saying.
    T(
        n, if (touch) 20 else 24, grigio, 600,
        Modifier
            .padding(start = 10.tv)
            .semantics { liveRegion = LiveRegionMode.Polite },
        1
    )
}
