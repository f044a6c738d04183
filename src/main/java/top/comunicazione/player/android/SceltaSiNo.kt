/*
 * Draws a yes/no choice as a label with an optional subtitle, followed by two pill-shaped buttons.
 * SceltaSiNo first resolves its many alias parameters into a single label, state, size and
 * callback. It then lays them out either stacked in a column or side by side in a row, and passes
 * each pill its own tagged action. PillolaSiNo draws one pill: the pill for the current answer is
 * filled gold, and the other has only an outline. Each pill exposes its filled state to tests
 * through the PillolaPiena semantics key.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.Arrangement

/** Chiave di semantica che indica se la pillola è piena (sfondo oro, cioè selezionata). */
internal val PillolaPiena = SemanticsPropertyKey<Boolean>("PillolaPiena")

/** Pillola per le scelte binarie Sì / No: la selezionata è piena d'oro, l'altra
 *  ha solo il contorno. */
@Composable
private fun PillolaSiNo(
    grandezza: Int,
    testo: String?,
    tag: String,
    azione: () -> Unit,
    selezionato: Boolean,
    evidenziato: Boolean,
) {
    // Later branches test oro.alpha instead of selezionato, so the border, the PillolaPiena value
    // and the text color all follow this color.
    val oro = if (selezionato) Colori.oro else Color.Transparent
    // Niente indicazione al tocco: la selezione si vede dallo sfondo oro.
    val interactionSource = remember { MutableInteractionSource() }
    val azioneIniziale = azione
    // The wrapper is remembered per action instance and rebuilt only when a different lambda
    // arrives. Callers remember their lambdas by suScelta, so the click handler stays the same
    // across recompositions while the callback is unchanged.
    val azioneAttuale = remember(azioneIniziale) {
        TvVoceAperta@ {
            azioneIniziale()
        }
    }
    val attributiBase = Modifier
        .testTag(tag)
        .semantics {
            // True exactly when the background is not fully transparent, so tests can tell which
            // pill is filled without reading colors.
            this[PillolaPiena] = oro.alpha > 0f
        }

    // dimensioni stabili: la pillola non si "restringe" quando cambi scelta — cambia solo lo sfondo
    Box(
        modifier = attributiBase
            .widthIn(min = (grandezza * 3).tv)
            .clip(forma(40))
            .background(oro, RectangleShape)
            .let { modificatore ->
                if (oro.alpha == 0f) {
                    // non selezionata: solo il contorno, scuro se evidenziata, bianco semitrasparente altrimenti
                    modificatore.border(
                        2.tv,
                        Color(if (evidenziato) 0xFF1B1B2AL else 0xB3FFFFFFL),
                        forma(40),
                    )
                } else modificatore
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = azioneAttuale,
            )
            .padding(horizontal = 22.tv, vertical = 8.tv),
        contentAlignment = Alignment.Center,
    ) {
        // Text size is 85% of grandezza, truncated, so 28 gives 23. The text is black on a filled
        // or highlighted pill and white otherwise.
        T(
            testo,
            (grandezza * 0.85f).toInt(),
            Color(if (oro.alpha > 0f || evidenziato) 0xFF000000L else 0xFFFFFFFFL),
            700,
            righe = 1,
        )
    }
}

/** Scelta a SÌ / NO con due pillole (la selezionata si "accende" oro). */
@Composable
fun SceltaSiNo(
    etichetta: String = "",
    selezionato: Boolean = false,
    fuoco: Boolean = false,
    tag: String,
    modifier: Modifier = Modifier,
    sottotitolo: String? = null,
    colore: Color = Color.White,
    grandezza: Int = 28,
    evidenziato: Boolean = false,
    etichettaSi: String? = null,
    etichettaNo: String? = null,
    inColonna: Boolean = false,
    // The same parameters under the names some pages use.
    testo: String? = null, valore: Boolean? = null, sullo: Boolean? = null,
    dimensione: Int? = null, testoSp: Int? = null, testoSi: String? = null, testoNo: String? = null,
    suCambio: ((Boolean) -> Unit)? = null, onCambia: ((Boolean) -> Unit)? = null,
    onSceltaCella: ((Boolean) -> Unit)? = null,
    suScelta: ((Boolean) -> Unit)? = null,
) {
    // Each alias, when non-null, overrides its primary parameter, so valore = true wins over
    // selezionato = false. The locals shadow the parameters for the rest of the function.
    val etichetta = testo ?: etichetta
    val selezionato = valore ?: selezionato
    val fuoco = sullo ?: fuoco
    // Size precedence is dimensione, then testoSp, then grandezza.
    val grandezza = dimensione ?: testoSp ?: grandezza
    val etichettaSi = testoSi ?: etichettaSi
    val etichettaNo = testoNo ?: etichettaNo
    // The first non-null callback wins in this order: suScelta, suCambio, onCambia, onSceltaCella.
    // With none of them given, taps do nothing.
    val suScelta = suScelta ?: suCambio ?: onCambia ?: onSceltaCella ?: {}
    if (inColonna) {
        // When fuoco is set, the test tag gets a "-fuoco" suffix, so tag "audio" becomes
        // "audio-fuoco". Both layouts use this same rule.
        Column(
            modifier = modifier.testTag(if (fuoco) "$tag-fuoco" else tag),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // In column mode an empty label is skipped, whereas the row layout always draws it.
            if (etichetta.isNotEmpty()) {
                T(etichetta, grandezza, colore, weight = 700, righe = 2, overflow = TextOverflow.Ellipsis)
            }
            if (sottotitolo != null) {
                // The subtitle is 65% of the label size, so 28 gives 18, drawn at 70% opacity.
                T(sottotitolo, (grandezza * 0.65f).toInt(), colore.copy(alpha = 0.7f), righe = 2, overflow = TextOverflow.Ellipsis)
            }
            Row(
                modifier = Modifier.padding(top = 10.tv),
                horizontalArrangement = Arrangement.spacedBy(12.tv),
                verticalAlignment = Alignment.Top,
            ) {
                val azioneSi = remember(suScelta) { TvVoceAperta@{ suScelta(true) } }
                // The two pills receive selezionato and its negation, so at any time only one of
                // them gets the gold fill. Their tags are "$tag-si" and "$tag-no".
                PillolaSiNo(grandezza, etichettaSi, "$tag-si", azioneSi, selezionato, evidenziato)
                val azioneNo = remember(suScelta) { TvVoceAperta@{ suScelta(false) } }
                PillolaSiNo(grandezza, etichettaNo, "$tag-no", azioneNo, !selezionato, evidenziato)
            }
        }
        // The early return keeps the row layout below from also being drawn.
        return
    }
    Row(
        modifier = modifier.testTag(if (fuoco) "$tag-fuoco" else tag),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the label column take all the width the pills leave, which pushes the
        // pills to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            T(etichetta, grandezza, colore, weight = 700, righe = 2, overflow = TextOverflow.Ellipsis)
            if (sottotitolo != null) {
                T(sottotitolo, (grandezza * 0.65f).toInt(), colore.copy(alpha = 0.7f), righe = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        Row(
            modifier = Modifier.padding(start = 20.tv),
            horizontalArrangement = Arrangement.spacedBy(12.tv),
            verticalAlignment = Alignment.Top,
        ) {
            val azioneSiH = remember(suScelta) { TvVoceAperta@{ suScelta(true) } }
            // These pills mirror the column case, with the same tags, actions and selection split,
            // but sit 20 units after the label instead of below it.
            PillolaSiNo(grandezza, etichettaSi, "$tag-si", azioneSiH, selezionato, evidenziato)
            val azioneNoH = remember(suScelta) { TvVoceAperta@{ suScelta(false) } }
            PillolaSiNo(grandezza, etichettaNo, "$tag-no", azioneNoH, !selezionato, evidenziato)
        }
    }
}
