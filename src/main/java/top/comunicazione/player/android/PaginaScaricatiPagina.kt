/*
 * Draws the downloads page in Compose for both touch phones and TV remote use, switching sizes,
 * margins and the back button on the touch flag. A header row sits above either an empty-state
 * message or a lazy list of entries. On TV, the riga, zona and colonna of ScaricatiStato decide
 * which row is scrolled into view and which of its actions is highlighted. Every row action ends
 * in an Ordine call.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato

/**
 * The cancella state is never read here; it is only passed on to each row's actions and through
 * them to Ordine.paginaScaricatiEsegui.
 */
@Composable
internal fun PaginaScaricatiPagina(
    touch: Boolean,
    voci: List<Scaricato>,
    stato: ScaricatiStato,
    app: Applicazione,
    cancella: MutableState<Scaricato?>,
    m: Modifier,
) {
    BoxWithConstraints(m.background(Moderno.fondo).testTag("scaricati")) {
        // Sulla TV i margini sono proporzionali allo schermo, sul telefono nulli
        val margine = if (touch) 0.tv else maxHeight * 0.05f
        // The TV left margin never drops below 77.tv, so on a narrow screen where 5% of the width
        // is less than that, 77.tv wins.
        val margineSinistro = if (touch) 0.tv else maxOf(maxWidth * 0.05f, 77.tv)
        val margineDestro = if (touch) 0.tv else maxWidth * 0.05f
        Column(
            Modifier.fillMaxSize().padding(start = margineSinistro, top = margine, end = margineDestro),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                Modifier.padding(bottom = if (touch) 14.tv else 24.tv),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only touch devices get an on-screen back button, which calls
                // Ordine.paginaScaricatiIndietro.
                if (touch) {
                    TastoIndietroTelefono(
                        Modifier.padding(TastoIndietroTelefono.margine()),
                        tag = "scaricati-indietro",
                        onClick = { Ordine.paginaScaricatiIndietro(app) },
                    )
                }
                Icona("\uf019", if (touch) 26 else 30, Color.White, Modifier.padding(start = if (touch) 4.tv else 0.tv))
                T("Scaricati", if (touch) 30 else 36, peso = 700, modifier = Modifier.padding(start = 14.tv))
            }
            // With no entries, only the message is composed, so neither the LazyColumn nor the TV
            // scroll effect exists.
            if (voci.isEmpty()) {
                T(
                    "Nessun download: scarica un film o un episodio dalla sua scheda",
                    if (touch) 20 else 24,
                    Color(0xFF8C8C8C),
                    modifier = Modifier.padding(start = if (touch) 16.tv else 0.tv, top = 24.tv).testTag("scaricati-vuota"),
                )
            } else {
                // This single list state is shared by the LazyColumn and the TV scroll effect, so
                // scrolling and drawing act on the same list.
                val lista = ricordaLista()
                if (!touch) {
                    // Sulla TV la lista segue la voce selezionata
                    LaunchedEffect(stato.riga) {
                        if (voci.isNotEmpty()) {
                            // The effect is keyed on riga, so a new selection restarts it and
                            // drops any animation still running. A riga past the end is clamped to
                            // the last index: riga 5 with 3 entries scrolls to item 2.
                            val i = stato.riga.coerceAtMost(voci.size - 1)
                            lista.animateScrollToItem(i)
                        }
                    }
                }
                LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = if (touch) 16.tv else 0.tv).testTag("scaricati-lista"),
                    state = lista,
                    verticalArrangement = Arrangement.spacedBy(if (touch) 12.tv else 16.tv),
                ) {
                    itemsIndexed(voci) { i, d ->
                        // On TV the focused row shows which of its actions (row, retry, bin) is chosen.
                        val fuoco = if (!touch && stato.zona == ScaricatiStato.Zona.LISTA && i == stato.riga) azioniScaricato(d).getOrNull(stato.colonna) else null
                        // Each handler first calls stato.tocca(i) so the state points at this row,
                        // then runs its action. The main action depends on the download state,
                        // while the other two always send RIPROVA or CESTINO for this entry.
                        RigaScaricato(d, touch, fuoco, ScaricatiVoceAzione(stato, i, d, app, cancella), { stato.tocca(i); Ordine.paginaScaricatiEsegui(app, cancella, ScaricatiStato.Esito.RIPROVA, d) }, { stato.tocca(i); Ordine.paginaScaricatiEsegui(app, cancella, ScaricatiStato.Esito.CESTINO, d) }) }
                }
            }
        }
    }
}
