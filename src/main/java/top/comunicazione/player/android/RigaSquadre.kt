/*
 * Draws the home row of favourite teams, the trailing "all teams" circle and a placeholder that
 * opens a team's page. RigaSquadre keeps a lazy row in step with the focused column from HomeStato
 * when not compact. It routes every tap through one ToccaESquadra handler by index, and the
 * trailing circle uses index squadre.size. SegnapostoSquadra works only through a side effect. It
 * fills the shared TastiFondale fields, logs the action, navigates to the team page and then calls
 * chiudi.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Squadre

/** La riga "Squadre del cuore" della home: i cerchi delle squadre e, con [RigheHome.Riga.tutteLeSquadre], "Tutte le squadre" in fondo. */
@Composable
internal fun RigaSquadre(riga: RigheHome.Riga, indiceRiga: Int, stato: HomeStato, compatto: Boolean, apri: (Int) -> Unit) {
    // Circle side in tv units: 150 in compact (touch) mode, 168 otherwise.
    val lato = if (compatto) 150 else 168
    // Focus highlighting applies only outside compact mode, while the focus zone is the rows and
    // this row is the current one.
    val attiva = !compatto && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indiceRiga
    Column(Modifier.fillMaxWidth().padding(top = 18.tv).testTag("home-riga-${riga.id}")) {
        T(riga.titolo, if (compatto) 30 else 32, coloreTitoloRiga(rigaAccesa(stato, indiceRiga, compatto)), 700,
            Modifier.padding(start = (if (compatto) 24 else 60).tv + rientroMenu(), bottom = 10.tv), 1)
        // In compact mode the list starts at item 0 with a third argument of 0. Otherwise it
        // starts at the focused column with 3.
        val lista = ricordaLista(riga.id, if (compatto) 0 else stato.colonna(indiceRiga), if (compatto) 0 else 3)
        // Only outside compact mode does the list follow the focus. The lambda reads the column
        // again on each call, not once here.
        if (!compatto) SeguiIlFuoco(lista, attiva, true, { stato.colonna(indiceRiga) })
        // The handler's first lambda argument is ignored; only the item index reaches apri.
        val tocca = ToccaESquadra(stato, indiceRiga, { _, i -> apri(i) }, riga)
        LazyRow(
            state = lista,
            contentPadding = PaddingValues(start = (if (compatto) 24 else 60).tv + rientroMenu(), end = (if (compatto) 24 else 60).tv),
            horizontalArrangement = Arrangement.spacedBy(28.tv),
        ) {
            // A team circle is lit when the row is active and the focused column equals its index.
            itemsIndexed(riga.squadre) { i, squadra ->
                CerchioCampionato(squadra, lato, lato, attiva && stato.colonna(indiceRiga) == i, false) { tocca(i) }
            }
            // The keyed trailing item takes the index right after the last team. With 12 teams it
            // is index 12, so focus column 12 lights it and a tap sends 12.
            if (riga.tutteLeSquadre) item("tutte") {
                // The focus test uses the same squadre.size index that the tap sends.
                CerchioTutte(lato, { tocca(riga.squadre.size) }, attiva && stato.colonna(indiceRiga) == riga.squadre.size)
            }
        }
    }
}

/** Il cerchio "Tutte le squadre" in fondo alla riga delle squadre: apre i campionati. */
@Composable
internal fun CerchioTutte(dimensione: Int, azione: () -> Unit, fuoco: Boolean) {
    // The tag changes with focus so tests can tell the two states apart. The click shows no
    // ripple.
    Column(
        Modifier.width(dimensione.tv).testTag(if (fuoco) "squadre-tutte-fuoco" else "squadre-tutte")
            .clickable(remember { MutableInteractionSource() }, null) { azione() },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The focus border is drawn before the 12-unit inset and the clip, so it rings the dark
        // disc. The icon is a quarter of the side: 42 for a 168 circle.
        Box(
            Modifier.size(dimensione.tv).bordoFuoco(fuoco, 6.tv, Colori.oro, CircleShape).padding(12.tv)
                .clip(CircleShape).background(Color(0xFF2A3140)),
            contentAlignment = Alignment.Center,
        ) { Icona("\uf0c9", dimensione / 4, Color.White) }
        // Kept to one line and cut with an ellipsis when the label is wider than the circle.
        T("Tutte le squadre", 22, Color.White, 700, Modifier.padding(top = 6.tv), 1, TextOverflow.Ellipsis)
    }
}

/** Una squadra scelta dove non c'è la scheda sopra: si apre la sua pagina e il segnaposto si chiude. */
@Composable
internal fun SegnapostoSquadra(squadra: Squadre.Squadra, touch: Boolean, chiudi: () -> Unit) {
    // Keyed on the team id, so the effect runs once per team and again only if a different team is
    // passed.
    LaunchedEffect(squadra.id) {
        // The request and a cleared stato are stored in the shared TastiFondale object before vai
        // is called, paired with Voce.HOME and a null third value.
        TastiFondale.richiesta = PaginaSquadra.Richiesta(squadra, HomeStato.Voce.HOME, null)
        TastiFondale.stato = null
        app.azione("squadra", "apri ${squadra.id}")
        app.navigazione.vai(Pagina.SQUADRA, false)
        // chiudi runs last, after navigation has been requested. Here app is a top-level
        // reference, not a parameter.
        chiudi()
    }
}
