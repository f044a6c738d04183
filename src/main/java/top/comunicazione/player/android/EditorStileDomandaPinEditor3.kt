/*
 * Holds the content of two editor screens in one class: the question "Vuoi impostare un PIN?" and
 * the rows of a results list. The constructor used decides which invoke may be called. The
 * MutableState constructor feeds ColumnScope.invoke, which shows the title and a DomandaVuoiPin
 * whose two callbacks set the matching state. The list constructor feeds LazyItemScope.invoke,
 * which is called once per index and draws either a group heading or a clickable result. On each
 * use, a field is cast back to the type its constructor stored, while touch and noDisponibile
 * choose sizes, focus and highlighting on both screens.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato

// The fields hold either the PIN question states or, for the results list,
// the rows, the search state and the pick callback.
internal class EditorStileDomandaPinEditor3 {
    private val siOra: Any?
    private val touch: Boolean
    private val noOra: Any?
    private val fuocoNo: Any?
    private val noDisponibile: Boolean

    /**
     * Results-list form: righe goes into siOra, the XxxStato into noOra and the pick callback into
     * fuocoNo, which is the layout LazyItemScope.invoke casts them back to.
     */
    constructor(
        righe: List<XxxRisultati.Riga>,
        touch: Boolean,
        stato: XxxStato,
        onScegli: (XxxRicerca.Voce) -> Unit,
        noDisponibile: Boolean,
    ) {
        siOra = righe
        this.touch = touch
        noOra = stato
        fuocoNo = onScegli
        this.noDisponibile = noDisponibile
    }

    /**
     * PIN-question form: all three fields hold Boolean states, which is the layout
     * ColumnScope.invoke casts them back to.
     */
    constructor(
        touch: Boolean,
        noDisponibile: Boolean,
        siOra: MutableState<Boolean>,
        noOra: MutableState<Boolean>,
        fuocoNo: MutableState<Boolean>,
    ) {
        this.touch = touch
        this.noDisponibile = noDisponibile
        this.siOra = siOra
        this.noOra = noOra
        this.fuocoNo = fuocoNo
    }

    @Composable
    fun ColumnScope.invoke(senzaScorrimento: Boolean) {
        // The title size depends on touch, 40 on touch screens and 50 otherwise.
        T(
            "Vuoi impostare un PIN?",
            if (touch) 40 else 50,
            Color.White,
            800,
            Modifier.padding(top = 8.tv, bottom = 26.tv),
            2,
        )
        // Focus is read from fuocoNo only without touch, and on touch null is passed instead; the
        // yes and no callbacks only ever set their state to true and never reset it here.
        DomandaVuoiPin(
            touch,
            noDisponibile,
            if (touch) null else (fuocoNo as MutableState<Boolean>).value,
            {
                with(siOra as MutableState<Boolean>) {
                    value = true
                }
            },
            {
                with(noOra as MutableState<Boolean>) {
                    value = true
                }
            },
            prefisso = "editor",
        )
    }

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // index must lie within the rows passed to the constructor, since the list is indexed
        // directly.
        when (val item = (siOra as List<XxxRisultati.Riga>)[index]) {
            is XxxRisultati.Riga.Gruppo -> {
                // The first heading gets 4 of top padding and later ones 22, so only the headings
                // after the first are spaced away from the group above; the test tag carries the
                // group's chiave.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 18.tv,
                            top = (if (index == 0) 4 else 22).tv,
                            bottom = 8.tv,
                        )
                        .testTag("xxx-gruppo-" + item.chiave),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // noDisponibile switches both the call and the size of the heading text, 15
                    // with Tsp against 22 with T limited to one line.
                    if (noDisponibile) {
                        Tsp(
                            item.titolo,
                            15,
                            GRIGIO,
                            700,
                        )
                    } else {
                        T(
                            item.titolo,
                            22,
                            GRIGIO,
                            700,
                            maxRighe = 1,
                        )
                    }
                }
            }

            is XxxRisultati.Riga.Voce -> {
                // A result is highlighted only on non-touch devices and only when the state's
                // voceRisultati equals this row's indice.
                val attivo = !touch && (noOra as XxxStato).voceRisultati == item.indice
                // The whole row is the touch target: a click passes the row's voce to the fuocoNo
                // callback, with no press indication, and its vertical padding is 14 or 10
                // depending on noDisponibile.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag(if (attivo) "xxx-fuoco-risultato" else "xxx-risultato")
                        .semantics { contentDescription = item.voce.nome }
                        .clip(forma(10))
                        .background(if (attivo) Color.White else Color.Transparent)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { (fuocoNo as (XxxRicerca.Voce) -> Unit)(item.voce) }
                        .padding(horizontal = 18.tv, vertical = (if (noDisponibile) 14 else 10).tv),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Against the white highlight, the name is drawn black and at weight 700,
                    // otherwise white and at 500; weight(1f) makes it take the room left beside
                    // the type label.
                    if (noDisponibile) {
                        Tsp(
                            item.voce.nome,
                            16,
                            if (attivo) Color.Black else Color.White,
                            if (attivo) 700 else 500,
                            Modifier.weight(1f),
                        )
                    } else {
                        T(
                            item.voce.nome,
                            26,
                            if (attivo) Color.Black else Color.White,
                            if (attivo) 700 else 500,
                            Modifier.weight(1f),
                            1,
                            TextOverflow.Ellipsis,
                        )
                    }
                    // The type label appears only on rows marked conTipo; on an active row it is
                    // drawn in a darker grey so it shows on the white background.
                    if (item.conTipo) {
                        val tipo = item.voce
                        val colore = if (attivo) Color(0xFF555555) else GRIGIO
                        // The label is picked by the ordinal of tipo, with 0 giving "Canale", 1
                        // "Film" and 2 "Categoria", and any other ordinal throws
                        // NoWhenBranchMatchedException; both branches of noDisponibile map to the
                        // same words.
                        val testoTipo = if (noDisponibile) when (tipo.tipo.ordinal) {
                            0 -> "Canale"
                            1 -> "Film"
                            2 -> "Categoria"
                            else -> throw NoWhenBranchMatchedException()
                        } else when (tipo.tipo.ordinal) {
                            0 -> "Canale"
                            1 -> "Film"
                            2 -> "Categoria"
                            else -> throw NoWhenBranchMatchedException()
                        }
                        // Only the label size differs between the two modes, 13 against 18, while
                        // the padding and the test tag stay the same.
                        if (noDisponibile) {
                            Tsp(
                                testoTipo,
                                13,
                                colore,
                                modifier = Modifier
                                    .padding(start = 10.tv)
                                    .testTag("xxx-risultato-tipo"),
                            )
                        } else {
                            T(
                                testoTipo,
                                18,
                                colore,
                                modifier = Modifier
                                    .padding(start = 10.tv)
                                    .testTag("xxx-risultato-tipo"),
                            )
                        }
                    }
                }
            }
        }
    }
}
