/*
 * Builds single rows from an index. A menu row works out two flags. It is highlighted only outside
 * touch mode and when its index equals the shared cursor `fuoco`. It is active when highlighted or
 * when it is the current choice. Tapping a menu row closes the menu and then reports its index. An
 * avatar cell is highlighted only outside touch mode, when the avatar state's zone is the grid and
 * its index matches. Tapping a cell reports its entry.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import top.comunicazione.player.core.AvatarStato

/**
 * One row of the menu: highlighted when the remote cursor is on it, focus-bordered
 * outside touch mode, gold with a check when it is the current choice.
 */
internal class TendinaItem(
    private val opzioni: List<String>,
    private val touch: Boolean,
    private val chiudi: () -> Unit,
    private val suScelta: (Int) -> Unit,
    private val fuoco: MutableState<Int>,
    private val scelta: Int,
) {
    @Composable
    operator fun invoke(indice: Int) {
        // The index comes from `itemsIndexed` over this same list, so it stays in range.
        val opzione = opzioni[indice]
        // Example: with touch false and `fuoco.value` 2, only row 2 is highlighted. In touch mode
        // no row is highlighted, whatever `fuoco` holds.
        val evidenziato = !touch && indice == fuoco.value
        // Example: with `scelta` 0 and the cursor on row 2, rows 0 and 2 both get gold bold text,
        // but only row 0 gets the check.
        val attivo = evidenziato || indice == scelta
        // The tint follows `evidenziato`, but the focus border also needs `LocalTouch.current` to
        // be false. The row cannot take system focus.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.tv)
                .let { if (evidenziato) it.background(Color(0x33E7A101)) else it }
                .bordoFuoco(evidenziato && !LocalTouch.current, 4f.tv, Color(0xFFE7A101), forma(6))
                .let { if (evidenziato) it.semantics { selected = true } else it }
                // the cursor is moved by the key handler, not by system focus
                .focusProperties { canFocus = false }
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // The menu is closed before the choice callback runs.
                    chiudi()
                    suScelta(indice)
                }
                .padding(horizontal = 24.tv),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            T(
                opzione, 22,
                if (attivo) Colori.oro else Color.White,
                if (attivo) 700 else 400,
                Modifier.weight(1f), 1, TextOverflow.Ellipsis,
            )
            // The check marks the current choice only, never the cursor row.
            if (indice == scelta) {
                Icona("\uf00c", 20, Colori.oro)
            }
        }
    }
}

/** One avatar cell of the grid: highlighted when the remote cursor is on it. */
internal class AvatarGrigliaItem(
    private val dimensione: Int,
    private val voci: State<List<Avatar.Voce>>,
    private val attuale: String,
    private val suScelta: (Avatar.Voce) -> Unit,
    private val stato: AvatarStato,
    private val touch: Boolean,
) {
    @Composable
    operator fun invoke(indice: Int) {
        val voce = voci.value[indice]
        // Example: zone GRIGLIA with `stato.indice` 5 highlights cell 5. The same index in any
        // other zone highlights nothing.
        val evidenziato = !touch && stato.zona == AvatarStato.Zona.GRIGLIA && stato.indice == indice
        Box(
            modifier = Modifier
                .semantics {
                    contentDescription = voce.nome
                    // For accessibility, `selected` reflects the cursor, not the current avatar.
                    selected = evidenziato
                }
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    suScelta(voce)
                },
            contentAlignment = Alignment.Center,
        ) {
            // `selezionato` compares the entry's key with `attuale` and does not depend on the
            // cursor.
            AvatarTondo(voce.chiave, dimensione, voce.nome, evidenziato, selezionato = voce.chiave == attuale)
        }
    }
}
