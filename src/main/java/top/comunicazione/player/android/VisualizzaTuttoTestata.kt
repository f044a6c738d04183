package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow

import top.comunicazione.player.core.PilloleGenere.Pillola
import top.comunicazione.player.core.VisualizzaTuttoStato

/**
 * Testata di "Visualizza tutto": pillola del genere in uso (o, senza genere, il titolo del listino),
 * numero di titoli e pillola dell'ordinamento.
 *
 * In tv le pillole mostrano il fuoco quando la zona attiva è la loro e il numero di titoli sta nella
 * riga; su touch il numero va sotto la riga.
 */
@Composable
internal fun VisualizzaTuttoTestata(bordo: Int, touch: Boolean, stato: VisualizzaTuttoStato, app: Applicazione, inUso: Pillola?, r: VisualizzaTutto.Richiesta, totale: Int?) {
    Column(modifier = Modifier.fillMaxWidth().padding(bordo.tv, (if (touch) 16 else 30).tv, bordo.tv, 10.tv).testTag("tutto-testa")) {
        // Una sola riga, allineata ai bordi come il resto della pagina: genere (o titolo) e numero
        // titoli a sinistra, ordinamento a destra.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            // The weight without fill lets this group shrink for long titles while the order pill
            // keeps its width.
            Row(modifier = Modifier.weight(1.0f, false), verticalAlignment = Alignment.CenterVertically) {
                if (inUso != null) {
                    // The lambda is remembered per app and state, so the same instance is reused
                    // across recompositions.
                    val apriGenere = remember(app, stato) { VisualizzaTuttoTestataLambda(app, stato, VisualizzaTuttoStato.Modale.GENERE) }
                    // The focus highlight is shown only on tv, and only while the pill zone is
                    // active.
                    PillolaGenere(inUso.id, inUso.nome, !touch && stato.zona == VisualizzaTuttoStato.Zona.PILLOLE, Modifier.weight(1.0f, false), apriGenere)
                } else {
                    T(r.titolo, if (touch) 34 else 48, Color.White, 800, Modifier.weight(1.0f, false).testTag("tutto-intestazione"), 1, TextOverflow.Ellipsis)
                }

                // The second argument is true when the heading shows the title instead of a genre
                // pill.
                if (!touch) NumeroTitoli(totale, inUso == null)
            }

            val nuovoOrdine = nomeOrdine(stato.ordine)
            val apriOrdine = remember(app, stato) { VisualizzaTuttoTestataLambda(app, stato, VisualizzaTuttoStato.Modale.ORDINE) }
            PillolaOrdine(nuovoOrdine, !touch && stato.zona == VisualizzaTuttoStato.Zona.ORDINE, apriOrdine)
        }

        // On touch the count goes below the row instead of inside it.
        if (touch) NumeroTitoli(totale, false, true)
    }
}
