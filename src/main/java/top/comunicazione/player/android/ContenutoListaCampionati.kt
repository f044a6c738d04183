/*
 * Fills the championships lazy list. When there are no teams, a single keyed item shows a loading
 * or empty message, and tapping it starts a new team load in the application scope. After that
 * comes one item per entry in voci, each drawn by ElementoCampionato with the shared state,
 * margins and indices.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Squadre

internal class ContenutoListaCampionati(
    private val squadre: List<Squadre.Campionato>,
    private val voci: ArrayList<CampionatoVoce>,
    private val touch: Boolean,
    private val stato: CampionatiStato,
    private val bordo: Int,
    private val rientro: Dp,
    private val applicazione: Applicazione,
    private val caricando: MutableState<Boolean>,
    private val indice1: Int,
    private val indice2: Int,
    private val indice3: Int,
    private val chiavi: Set<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(content: LazyListScope): Unit {
            // Senza squadre, una voce sola col messaggio di caricamento o di
            // lista vuota.
            if (squadre.isEmpty()) content.item(key = "vuota") {
                // The message is focused only without touch and while the zone is TASTO, which is
                // where focus goes when the grid has no teams.
                val aFuoco = !touch && stato.zona == CampionatiStato.Zona.TASTO
                // Remembered so the same source survives recomposition; with a null indication, a
                // tap shows no press effect.
                val interno = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .padding(start = bordo.tv + rientro, top = 30.tv)
                        .testTag(if (aFuoco) "campionati-fuoco-vuota" else "campionati-vuota")
                        .anello(aFuoco, 30)
                        .clip(forma(30))
                        .clickable(
                            interactionSource = interno,
                            indication = null,
                            onClick = remember(applicazione) { { applicazione.scope.launch { caricaSquadre(applicazione, caricando) } } },
                        )
                        .padding(horizontal = 24.tv, vertical = 10.tv),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Reads caricando, so the text shows the loading message while a load runs and
                    // the empty message after it.
                    T(
                        if (caricando.value) "Carico…" else "Nessuna squadra da mostrare",
                        26,
                        Colori.grigio,
                    )
                }
            }
            // Keys come from each entry's chiave, so items keep their identity when the list
            // changes; they must stay unique and must not equal the key of the empty item.
            content.items(count = voci.size, key = { voci[it].chiave }) { idx ->
                ElementoCampionato(
                    voci, squadre, touch, stato,
                    bordo, rientro, indice1, indice2, indice3,
                    chiavi, applicazione,
                )(this, idx)
            }
    }
}
