/*
 * Draws one entry of the flat championship list inside a lazy list, as either a section header or
 * one row of team circles. The constructor fixes the entries, sections, focus state and layout
 * numbers, and invoke is called once per list index. That index selects the entry, and the entry's
 * section number selects the section. Focus only applies when not touch and the state's zone is
 * GRIGLIA.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.leggero
import top.comunicazione.player.core.nomeCompetizione

/**
 * Un elemento della lista dei campionati: o l'intestazione di una sezione
 * (riga < 0), o una riga di squadre della sua griglia.
 */
internal class ElementoCampionato(
    private val vociLista: List<CampionatoVoce>,
    private val sezioni: List<Squadre.Campionato>,
    private val touch: Boolean,
    private val stato: CampionatiStato,
    private val bordo: Int,
    private val rientro: Dp,
    private val perRiga: Int,
    private val lato: Int,
    private val cella: Int,
    private val inDiretta: Set<String>,
    private val app: Applicazione,
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, indice: Int) {
        // The index is not range-checked, so it must lie within vociLista or the lookup throws.
        val voce = vociLista[indice]
        // An entry whose section number is out of range draws nothing.
        val s = sezioni.getOrNull(voce.sezione) ?: return
        if (voce.riga < 0) {
            // Intestazione della sezione: il nome della competizione, o quello
            // del campionato se manca o coincide con il codice.
            val dentro = !touch && stato.zona == CampionatiStato.Zona.GRIGLIA &&
                stato.sezione == voce.sezione
            // A blank name, or one equal to the code itself, falls back to s.nome.
            val titolo = nomeCompetizione(s.comp).takeUnless { it.isBlank() || it == s.comp } ?: s.nome
            T(titolo, if (touch) 30 else 32,
                if (dentro) Color.White else Color(0xFFE5E5E5), peso = 700,
                modifier = Modifier.padding(start = bordo.tv + rientro, top = 22.tv, bottom = 10.tv)
                    .testTag("campionati-sezione-${s.comp}"),
                1)
        } else {
            // Riga della griglia: al massimo perRiga squadre, a partire da riga * perRiga.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = bordo.tv + rientro, end = bordo.tv, bottom = 18.tv),
                horizontalArrangement = Arrangement.spacedBy(28.tv),
                verticalAlignment = Alignment.Top,
            ) {
                // i counts across the whole section. With perRiga 4, riga 2 and 10 teams, it runs
                // from 8 until min(10, 12) = 10, so the last row holds only 2 circles.
                for (i in (voce.riga * perRiga) until minOf(s.squadre.size, (voce.riga + 1) * perRiga)) {
                    val sq = s.squadre[i]
                    // Because stato.indice is section-wide, at most one circle in the section
                    // matches.
                    val fuoco = !touch && stato.zona == CampionatiStato.Zona.GRIGLIA &&
                        stato.sezione == voce.sezione && stato.indice == i
                    // Names are compared in their leggero() form, so inDiretta must hold keys in
                    // that same form.
                    val vedraLive = inDiretta.isNotEmpty() &&
                        inDiretta.contains(sq.nome.leggero())
                    // The section-wide i is handed to the click action together with the entry and
                    // state.
                    CerchioCampionato(sq, lato, cella, focused = fuoco, dirette = vedraLive,
                        onClick = { ApriSquadraAzione(stato, voce, i, sq, app, touch)() })
                }
            }
        }
    }
}
