package top.comunicazione.player.android

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxStato

/**
 * Il contenuto del ramo «XXX Live TV»: a schermo pieno il velo e la guida
 * (rotella/messaggio), sopra il menu laterale e a destra la riga dei filtri
 * con sotto i risultati di una ricerca oppure l'elenco dei canali live.
 */
@Composable
internal fun AnimatedVisibilityScope.XxxLiveTvContent(
    r: Riproduttore,
    app: Applicazione,
    voceMenu: HomeStato.Voce,
    avatar: String,
    nomeProfilo: String,
    suVoce: (HomeStato.Voce) -> Unit,
    riga: @Composable () -> Unit,
    risultati: (@Composable () -> Unit)?,
    live: LiveStato,
    stato: XxxStato,
    caricata: Boolean,
    suCanale: (Canale) -> Unit,
) {
    // PEZZO 1 — quadro pieno: il velo (gradienti neri verticale e orizzontale)
    // e la guida.
    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        // Each VELO entry is a (fraction, alpha) pair turned into a colour stop. The horizontal
        // veil is drawn over this one, so where both are present their alphas add up.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        *GuidaComportamento.VELO.map { (f, a) -> f to Color.Black.copy(alpha = a) }.toTypedArray(),
                    ),
                ),
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        *GuidaComportamento.VELO_SINISTRA.map { (f, a) -> f to Color.Black.copy(alpha = a) }.toTypedArray(),
                    ),
                ),
        )
        // La rotella e il messaggio della guida, sopra il velo.
        if (r.stato.rotella) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.TopEnd).padding(60.tv).size(36.tv),
                color = Colori.oro,
            )
        }
        r.stato.messaggio?.let { msg ->
            Box(
                Modifier.align(Alignment.TopCenter).padding(top = 60.tv)
                    .clip(forma(10)).background(Color(0xCC000000))
                    .padding(horizontal = 24.tv, vertical = 12.tv)
                    .testTag("guida-messaggio"),
            ) { T(msg, 26, Color.White, 600, maxLines = 2) }
        }
    }
    // PEZZO 2 — menu a sinistra + a destra la riga dei filtri e l'elenco.
    Row(Modifier.fillMaxSize()) {
        // XXX marks this branch, while voceMenu is the entry currently selected in the menu. Both
        // are passed so the menu can tell them apart.
        ColonnaMenu(app, HomeStato.Voce.XXX, voceMenu.takeIf { stato.menuAperto }, avatar, nomeProfilo) { suVoce(it) }
        // La colonna prende tutto lo spazio lasciato dal menu.
        Column(
            Modifier.fillMaxHeight().weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            riga()
            // Con i risultati di una ricerca si disegnano questi al posto
            // dell'elenco live; la riga dei filtri resta in alto.
            if (risultati != null) {
                // Unlike the live list below, the results get no top padding and sit directly
                // under the filter row.
                Column(
                    Modifier.fillMaxWidth().weight(1f)
                        .padding(start = 60.tv, end = 60.tv),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) { risultati() }
            } else {
                Column(
                    Modifier.fillMaxWidth().weight(1f)
                        .padding(start = 60.tv, end = 60.tv, top = 16.tv),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    val lista = live.lista
                    val occhioElenco = stato.zona == XxxStato.Zona.ELENCO
                    val statoLista = ricordaLista("xxx-live-tv", live.indiceLista, 3)
                    // Lo scroll segue il focus via tastiera.
                    SeguiIlFuoco(statoLista, occhioElenco, lista.isNotEmpty(), { live.indiceLista }, lista.size)
                    // Finché la lista è vuota si scrive il perché: errore,
                    // nessun titolo o caricamento in corso.
                    if (lista.isEmpty()) {
                        T(
                            when {
                                live.erroreCategoria != null -> "Non riesco a caricare i canali. Riprova"
                                caricata -> "Nessun titolo in questa pagina"
                                else -> "Carico…"
                            },
                            24,
                            GRIGIO,
                            modifier = Modifier.testTag("xxx-vuoto").padding(18.tv),
                        )
                    }
                    // La lista prende tutto lo spazio verticale rimasto e scorre da sola.
                    LazyColumn(
                        Modifier.fillMaxWidth().weight(1f).testTag("xxx-elenco-live"),
                        state = statoLista,
                        contentPadding = PaddingValues(bottom = 40.tv),
                    ) {
                        // Keys must be unique within the list: the position paired with the stream id.
                        itemsIndexed(lista, key = { i, c -> i to c.streamId }) { i, canale ->
                            RigaXxxLive(canale, occhioElenco && i == live.indiceLista, false) {
                                // The index is saved before suCanale runs, so it is already
                                // current if the callback leaves this screen.
                                live.indiceLista = i
                                suCanale(canale)
                            }
                        }
                    }
                }
            }
        }
    }
}
