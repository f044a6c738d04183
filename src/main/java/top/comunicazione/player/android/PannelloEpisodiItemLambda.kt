/*
 * Draws one row of a lazy list in one of two forms, picked by classId: a season row or a
 * downloaded-item row. The constructor fields are untyped, and each branch casts them to what it
 * needs. In the season branch, stato is the card state, suStagione is a callback taking the season
 * index, and stagioni maps season names to episode lists. In the downloads branch, the same fields
 * carry the downloads state, the Applicazione and a MutableState for confirmation. A row looks
 * focused only when touch is false and the state's zone and selected index point at it.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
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

import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.SchedaModernoStato

// classId 0 draws a season row of PannelloEpisodi, any other value a row of the downloads list
internal class PannelloEpisodiItemLambda(
    private val items: List<*>,
    private val touch: Boolean,
    private val stato: Any,
    private val suStagione: Any,
    private val stagioni: Any,
    private val classId: Int,
) {

    @Composable
    operator fun invoke(item: LazyItemScope, i: Int) {
        when (classId) {
            0 -> {
                val s = items[i] as String
                val stato = this.stato as SchedaModernoStato
                // Focus needs non-touch mode, the STAGIONI zone and this index selected; selection
                // alone, as in touch mode, gives only the translucent background.
                val fuoco = !touch && stato.zona == SchedaModernoStato.Zona.STAGIONI && stato.stagione == i
                val selezionata = stato.stagione == i
                // The test tag gains a prefix when focused, so season "2" is tagged
                // "scheda-fuoco-stagione-2" rather than "scheda-stagione-2".
                val sfondo = Modifier
                    .fillMaxWidth()
                    .testTag((if (fuoco) "scheda-fuoco-stagione-" else "scheda-stagione-") + s)
                    .clip(forma(12))
                    .background(
                        if (fuoco) Color.White else if (selezionata) Color(0x40FFFFFF) else Color.Transparent
                    )
                // indication = null means a click draws no ripple; remember keeps the same source
                // across recompositions.
                val interazione = remember { MutableInteractionSource() }
                val suStagione = this.suStagione as (Int) -> Unit
                // Keyed on the callback and the index, so a new lambda is built only when either
                // one changes.
                val suClick = remember(suStagione, i) { { suStagione(i) } }
                Row(
                    modifier = sfondo
                        .clickable(interactionSource = interazione, indication = null, onClick = suClick)
                        .padding(horizontal = 20.tv, vertical = 14.tv),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    T("Stagione $s", 26, if (fuoco) Color.Black else Color.White, 700, Modifier.weight(1f), 1)
                    // A season missing from the map falls back to size 0 and shows "0 episodi".
                    val episodi = (stagioni as Map<*, *>)[s] as List<*>?
                    T(
                        "{n} episodi".replace("{n}", (episodi?.size ?: 0).toString()), 18,
                        if (fuoco) Color.Black else Color(0xFFB3B3B3), 600, Modifier, 1
                    )
                }
            }
            else -> {
                val scaricato = items[i] as Scaricato
                val stato = this.stato as ScaricatiStato
                val fuoco = !touch && stato.zona == ScaricatiStato.Zona.LISTA && stato.riga == i
                // azione stays null unless this row is focused; then colonna picks from the
                // actions the entry offers, for example status "in_pausa" gives RIGA, RIPROVA,
                // CESTINO, so colonna 1 means RIPROVA, while any other status gives RIGA, CESTINO,
                // so colonna 1 means CESTINO and colonna 2 gives null.
                var azione: ScaricatiStato.Azione? = null
                if (fuoco && stato.zona == ScaricatiStato.Zona.LISTA) {
                    // The entry is read from the state's own voci list at riga, not from items.
                    val voce = stato.voci.getOrNull(stato.riga) as Scaricato?
                    if (voce != null) {
                        // retry is offered only for interrupted or paused downloads
                        val riprova = if (voce.stato == "interrotto" || voce.stato == "in_pausa") {
                            ScaricatiStato.Azione.RIPROVA
                        } else {
                            null
                        }
                        azione = listOfNotNull(ScaricatiStato.Azione.RIGA, riprova, ScaricatiStato.Azione.CESTINO)
                            .getOrNull(stato.colonna)
                    }
                }
                val app = suStagione as Applicazione
                val conferma = stagioni as MutableState<Scaricato?>
                // A row click moves the selection to this row and resets the column to 0 before
                // passing the RIPRODUCI outcome on.
                val suRiga = remember(stato, i, app, scaricato) {
                    {
                        stato.riga = i
                        stato.colonna = 0
                        Ordine.paginaScaricatiEsegui(app, conferma, ScaricatiStato.Esito.RIPRODUCI, scaricato)
                    }
                }
                // Retry updates only the row and leaves the column where it was.
                val suRiprova = remember(stato, i, app, scaricato) {
                    {
                        stato.riga = i
                        Ordine.paginaScaricatiEsegui(app, conferma, ScaricatiStato.Esito.RIPROVA, scaricato)
                    }
                }
                // The trash action only stores this item in conferma and does nothing else here.
                val suCestino = remember(stato, i, app, scaricato) {
                    {
                        stato.riga = i
                        conferma.value = scaricato
                    }
                }
                RigaScaricato(scaricato, touch, azione, suRiga, suRiprova, suCestino)
            }
        }
    }
}
