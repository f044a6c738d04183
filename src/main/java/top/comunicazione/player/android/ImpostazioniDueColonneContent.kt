/*
 * Draws a two-column settings screen: a left column with the title, a back entry and the list of
 * sections, and a right column with the details of one section. Focus is driven by the shared
 * ImpostazioniStato, whose zona, sezione and opzione fields decide which entry is highlighted and
 * which option row is scrolled into view. Clicks write back to that same state or hand off to
 * app.indietro and AzioneGruppoOpzione. Highlights and the "-fuoco" test tags appear only when
 * touch is false, and every size and padding has one value for touch mode and another for
 * non-touch mode.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.round

/**
 * Holds its inputs as constructor values and renders through invoke(). The right column always
 * shows the section passed as sezioneAperta, while the left column marks the open entry from
 * stato.sezione, so the two only match if the caller passes the section at that index.
 */
internal class ImpostazioniDueColonneContent(
    val stato: ImpostazioniStato,
    val touch: Boolean,
    val sezioneAperta: SezioneImp,
    val app: Applicazione,
    val sezioni: List<SezioneImp>
) {
    // In modalità touch il valore base viene diviso per la scala; altrimenti vale la misura fissa.
    private fun scalaValore(scala: Float, valoreTouch: Int, valoreFisso: Int, touch: Boolean): Int =
        if (touch) round(valoreTouch / scala).toInt() else valoreFisso

    /**
     * Reads the scale once and derives every text size from it before laying out the two columns
     * inside a full-screen box.
     */
    @Composable
    operator fun invoke() {
        // In touch mode each size is the base divided by this scale and rounded. With s = 1.5,
        // sTitolo is round(22 / 1.5) = round(14.67) = 15, while in non-touch mode it stays 44
        // whatever s is.
        val s = LocalScala.current
        val sTitolo = scalaValore(s, 22, 44, touch)
        val sCapoTitolo = scalaValore(s, 22, 38, touch)
        val sVoceLabel = scalaValore(s, 15, 28, touch)
        val sVoceValore = scalaValore(s, 15, 26, touch)
        val sHint = scalaValore(s, 13, 22, touch)
        val sAjax = scalaValore(s, 13, 18, touch)
        // Un BringIntoViewRequester per ogni possibile riga di opzione.
        val requesterOpzioni = List(12) { ricordaRequester() }

        // Restarts whenever the zone, section or option index changes. Choosing a section sets
        // opzione to 0 and zona to OPZIONI, which lands here and scrolls row 0 into view. An index
        // of 12 or more has no requester, so getOrNull returns null and nothing scrolls.
        LaunchedEffect(stato.zona, stato.sezione, stato.opzione) {
            if (stato.zona == ImpostazioniStato.Zona.OPZIONI) {
                requesterOpzioni.getOrNull(stato.opzione)?.bringIntoView()
            }
        }

        Box(
            Modifier
                .fillMaxSize(1f)
                .background(Moderno.fondo, RectangleShape)
                .testTag("impostazioni-moderno")
        ) {
            // The outer padding is asymmetric in touch mode (24 at the sides, 30 at the top, 20 at
            // the bottom) and a uniform 96 or 54 otherwise.
            Row(
                Modifier
                    .fillMaxSize(1f)
                    .padding(
                        start = (if (touch) 24 else 96).tv,
                        top = (if (touch) 30 else 54).tv,
                        end = (if (touch) 24 else 96).tv,
                        bottom = (if (touch) 20 else 54).tv
                    )
            ) {
                // — Colonna sinistra: titolo + lista delle sezioni —
                Column(
                    Modifier
                        .width((if (touch) 360 else 520).tv)
                        .fillMaxHeight(1f)
                        .verticalScroll(ricordaScorrimento())
                ) {
                    TitoloUnaRiga(
                        "Impostazioni", fontSize = sTitolo,
                        margine = Modifier.padding(start = 24.tv, end = 12.tv, bottom = 10.tv),
                        tag = "impostazioni-titolo"
                    )
                    // The back entry can only show focus with keyboard or remote navigation. In
                    // touch mode it never turns white, though it stays clickable.
                    val fuocoIndietro =
                        !touch && stato.zona == ImpostazioniStato.Zona.INDIETRO
                    // The bottom padding comes before clip and background, so the 18 gap below the
                    // entry is neither highlighted nor clickable. The inner padding comes last, so
                    // it sits inside the highlight and the click area.
                    Row(
                        Modifier
                            .padding(bottom = 18.tv)
                            .clip(forma(40))
                            .background(
                                if (fuocoIndietro) Color.White else Color.Transparent,
                                RectangleShape
                            )
                            .clickable(
                                remember { MutableInteractionSource() },
                                indication = null
                            ) { app.indietro() }
                            .testTag(if (fuocoIndietro) "impostazioni-indietro-fuoco" else "impostazioni-indietro")
                            .padding(
                                horizontal = 24.tv,
                                vertical = 8.tv
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon and label switch together to the dark color when the white
                        // focus background is drawn, so they stay readable against it.
                        Icona(
                            "\uf060", fontSize = sHint,
                            color = if (fuocoIndietro) SCURO else GRIGIO
                        )
                        T(
                            "Torna indietro",
                            sVoceLabel,
                            if (fuocoIndietro) SCURO else GRIGIO,
                            600,
                            Modifier.padding(start = 12.tv),
                            1
                        )
                    }
                    // Each section has three visual states: white when it holds focus, a
                    // translucent fill when it is only the selected index, and transparent
                    // otherwise. A section can be selected in touch mode too, but it can only be
                    // focused outside touch mode.
                    sezioni.forEachIndexed { i, imp ->
                        val fuocoSezione = !touch
                                && stato.zona == ImpostazioniStato.Zona.SEZIONI
                                && stato.sezione == i
                        // This local Boolean shadows the constructor value of the same name only
                        // inside this loop. Outside the loop, the right column still reads the
                        // constructor section.
                        val sezioneAperta = stato.sezione == i
                        Row(
                            Modifier
                                .fillMaxWidth(1f)
                                .padding(vertical = 3.tv)
                                .testTag(if (fuocoSezione) "impostazioni-sezione-fuoco" else "impostazioni-sezione-${imp.id}")
                                .clip(forma(40))
                                .background(
                                    when {
                                        fuocoSezione -> Color.White
                                        // Focus is checked first, so a section that is both
                                        // focused and selected gets the white background.
                                        sezioneAperta -> Color(0x33FFFFFF)
                                        else -> Color.Transparent
                                    }, RectangleShape
                                )
                                .clickable(
                                    remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    // The option index is reset before the zone moves to OPZIONI.
                                    // Without the reset, an index left over from another section
                                    // could point past this section's options or at the wrong row.
                                    stato.sezione = i
                                    stato.opzione = 0
                                    stato.zona = ImpostazioniStato.Zona.OPZIONI
                                }
                                .padding(
                                    horizontal = 24.tv,
                                    vertical = 12.tv
                                ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The title takes the remaining width and is cut with an ellipsis,
                            // which leaves room for the optional value at the right edge.
                            T(
                                imp.titolo, sVoceLabel,
                                if (fuocoSezione) SCURO else Color.White,
                                700,
                                Modifier.weight(1f),
                                1, TextOverflow.Ellipsis
                            )
                            // The summary value is drawn only when the section has one. It stays
                            // gray unless the row is focused.
                            imp.valore?.let {
                                T(
                                    it, sHint,
                                    if (fuocoSezione) SCURO else GRIGIO,
                                    700,
                                    Modifier.padding(start = 12.tv),
                                    1
                                )
                            }
                        }
                    }
                }
                // The gap between the columns is 30 in touch mode and 120 otherwise. The right
                // column takes all the width that is left.
                Spacer(Modifier.width((if (touch) 30 else 120).tv))
                // — Colonna destra: titolo + descrizione + righe + opzioni della sezione —
                val imp = sezioneAperta
                // This column scrolls on its own, separate from the left column. Its test tag
                // carries the id of the displayed section.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight(1f)
                        .verticalScroll(ricordaScorrimento())
                        .padding(top = 10.tv)
                        .testTag("impostazioni-dettaglio-${imp.id}")
                ) {
                    TitoloUnaRiga(
                        imp.titolo, fontSize = sCapoTitolo,
                        margine = Modifier.padding(start = 20.tv, end = 20.tv)
                    )
                    // The description is capped at three lines and is omitted entirely when it is
                    // null.
                    imp.descrizione?.let {
                        T(
                            it, sHint, GRIGIO,
                            modifier = Modifier.padding(start = 20.tv, top = 8.tv),
                            maxLines = 3
                        )
                    }
                    // Plain name/value rows are shown before any options and are never focusable
                    // or clickable.
                    imp.righe.forEach { (nome, valore) ->
                        RigaEtichettaValore(
                            Modifier
                                .fillMaxWidth(1f)
                                .padding(start = 20.tv, top = 14.tv, end = 20.tv),
                            24.tv, 2.tv,
                            { T(nome, sVoceValore, GRIGIO) },
                            { T(valore, sVoceValore, Color.White) }
                        )
                    }
                    // The 16 spacer only appears when both lists are non-empty, so a section with
                    // only rows or only options has no extra gap.
                    if (imp.righe.isNotEmpty() && imp.opzioni.isNotEmpty()) {
                        Spacer(Modifier.height(16.tv))
                    }
                    imp.opzioni.forEachIndexed { j, opt ->
                        val fuocoOpzione = !touch
                                && stato.zona == ImpostazioniStato.Zona.OPZIONI
                                && stato.opzione == j
                                && !opt.soloLettura
                        // Ancora la riga (anche a sola lettura) al suo requester per lo scorrimento.
                        val ancora = requesterOpzioni.getOrNull(j)?.let {
                            // The requester modifier is placed first in the chain, so the area
                            // brought into view covers the whole row, padding included.
                            Modifier.bringIntoViewRequester(it)
                        } ?: Modifier
                        // The tag is copied into a local value so the null check below can
                        // smart-cast it.
                        val tag = opt.tag
                        // Read-only options never receive focus, because fuocoOpzione requires
                        // !soloLettura, and they have no click handler. If stato.opzione points at
                        // one, it is still scrolled into view but nothing is highlighted.
                        if (opt.soloLettura) {
                            var riga = ancora
                                .fillMaxWidth(1f)
                                .padding(top = 6.tv)
                            if (tag != null) riga = riga.testTag(tag)
                            Box(riga.padding(horizontal = 20.tv, vertical = 10.tv)) {
                                RigaEtichettaValore(
                                    Modifier.fillMaxWidth(1f), 24.tv, 2.tv,
                                    { T(opt.testo, sVoceValore, GRIGIO) },
                                    { T(opt.valore.orEmpty(), sVoceValore, Color.White) }
                                )
                            }
                        } else {
                            var riga = ancora
                                .fillMaxWidth(1f)
                                .padding(top = 6.tv)
                            // A focused option gets its tag plus "-fuoco". For example, tag
                            // "lingua" becomes "lingua-fuoco". An option without a tag gets no
                            // test tag at all.
                            if (tag != null) riga = riga.testTag(if (fuocoOpzione) "$tag-fuoco" else tag)
                            // The top padding sits outside clip and background, so the 6 gap
                            // between rows is not part of the highlight or the click area.
                            Row(
                                riga
                                    .clip(forma(30))
                                    .background(
                                        if (fuocoOpzione) Color.White else Color.Transparent,
                                        RectangleShape
                                    )
                                    .clickable(
                                        remember { MutableInteractionSource() },
                                        indication = null
                                    ) {
                                        // Each click builds a new AzioneGruppoOpzione from the
                                        // current state, the index, the option and the touch flag,
                                        // then invokes it immediately.
                                        AzioneGruppoOpzione(stato, j, opt, touch)()
                                    }
                                    .padding(
                                        horizontal = 20.tv,
                                        vertical = 10.tv
                                    ),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                val siNo = opt.siNo
                                if (siNo != null) {
                                    // The choice tag falls back to "imp-sino" when the option has
                                    // no tag. A tag "audio" gives "audio-scelta", and no tag gives
                                    // "imp-sino-scelta". The focus flag is passed in two separate
                                    // argument positions.
                                    SceltaSiNo(
                                        opt.testo, siNo,
                                        fuocoOpzione, (tag
                                            ?: "imp-sino") + "-scelta",
                                        Modifier.weight(1f),
                                        opt.descrizione,
                                        if (fuocoOpzione) SCURO else Color.White,
                                        sVoceValore,
                                        fuocoOpzione,
                                        opt.testoSi,
                                        opt.testoNo,
                                        onSceltaCella = { wantSince ->
                                            ImpostazioniDueColonneLambda5(opt)(wantSince)
                                        }
                                    )
                                } else {
                                    Column(modifier = Modifier.weight(1f)) {
                                        val etichetta: @Composable () -> Unit = {
                                            T(
                                                opt.testo, sVoceValore,
                                                if (fuocoOpzione) SCURO else Color.White
                                            )
                                        }
                                        // With a value, the label and value share one row, and the
                                        // value stays gray unless the row is focused. Without a
                                        // value, only the label is drawn.
                                        if (opt.valore != null) {
                                            RigaEtichettaValore(
                                                Modifier.fillMaxWidth(), 24.tv, 2.tv,
                                                etichetta,
                                                {
                                                    T(
                                                        opt.valore.orEmpty(), sVoceValore,
                                                        if (fuocoOpzione) SCURO else GRIGIO
                                                    )
                                                }
                                            )
                                        } else {
                                            etichetta()
                                        }
                                        // A description that is null or blank is skipped.
                                        // Otherwise it uses the smallest text size, is limited to
                                        // two lines with an ellipsis, and switches to a darker
                                        // color on the white focus background.
                                        opt.descrizione?.takeIf { it.isNotBlank() }
                                            ?.let {
                                                T(
                                                    it, sAjax,
                                                    if (fuocoOpzione) Color(0xFF444455) else GRIGIO,
                                                    maxLines = 2,
                                                    overflow = TextOverflow.Ellipsis
                                                )
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
