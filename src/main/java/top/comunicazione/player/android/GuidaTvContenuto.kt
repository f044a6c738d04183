/*
 * Builds the TV guide screen as a composable lambda with an AnimatedVisibilityScope receiver,
 * drawn entirely from the parameters it is given. Two black gradient veils sit under a loading
 * spinner and an optional top message. Below them, a row places the menu column beside a category
 * list and a channel list. Each list keeps its own lazy list state, and a LaunchedEffect scrolls
 * it when the active category or the focused row changes. Choices flow back out through vaiVoce,
 * suCanale and the per-category selection action, which receives ridisegna.
 */
package top.comunicazione.player.android

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.GuidaFuoco
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato

/**
 * Vista Guida TV della modalità a colonna: veli sfumati, rotella di
 * caricamento, messaggio in alto, colonna menu a sinistra, categorie e
 * lista verticale dei canali a destra.
 */
internal fun guidaTvContenuto(r: Riproduttore, app: Applicazione, fuoco: GuidaFuoco, avatar: String, nomeProfilo: String, vaiVoce: (HomeStato.Voce) -> Unit, elenco: GuidaElenco, stato: LiveStato, ridisegna: () -> Unit, iFuoco: Int, righe: ArrayList<GuidaElenco.Riga>, adessoS: Long, formatoOra: String, suCanale: (Canale, GuidaElenco.Riga) -> Unit): @Composable AnimatedVisibilityScope.() -> Unit = {
  Box(Modifier.fillMaxSize()) {
    // Each VELO pair is read as a gradient stop position and a black alpha, so a pair like (0.5,
    // 0.8) puts 80% black at the vertical midpoint.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(*GuidaComportamento.VELO.map { it.first to Color.Black.copy(alpha = it.second) }.toTypedArray())))
    // The left-to-right veil uses the same conversion. It is drawn after the vertical one, so
    // where they overlap the darkening adds up.
    Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(*GuidaComportamento.VELO_SINISTRA.map { it.first to Color.Black.copy(alpha = it.second) }.toTypedArray())))
    // The spinner appears only while r.stato.rotella is true, in the top-right corner of the outer
    // Box.
    if (r.stato.rotella) CircularProgressIndicator(modifier = Modifier.align(Alignment.TopEnd).padding(60.tv).size(36.tv), color = Colori.oro)
    // The message box is composed only when the message is non-null. The background comes after
    // clip, so it follows the clipped shape, and the padding after background insets the text
    // inside the dark area.
    r.stato.messaggio?.let { Box(Modifier.align(Alignment.TopCenter).padding(top = 60.tv)
            .clip(forma(10)).background(Color(0xCC000000)).padding(horizontal = 24.tv, vertical = 12.tv).testTag("guida-messaggio")) { T(it, sizeSp = 26, color = Color.White, weight = 600, maxLines = 2) } }
    // The menu is always told DIRETTE is the current section. A highlighted entry is passed only
    // when focus is in the column, otherwise null.
    val voce = HomeStato.Voce.DIRETTE; val evidenziato = if (fuoco.inColonna) fuoco.voce else null
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        ColonnaMenu(app, voce, evidenziato, avatar, nomeProfilo, { vaiVoce(it) })
        // weight(1f) gives this column all the width left after the menu column.
        Column(modifier = Modifier.fillMaxHeight().weight(1f).padding(start = 20.tv, end = 60.tv), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Fascia alta vuota: le categorie cominciano sotto.
            Spacer(Modifier.height(510.tv))
            // Categorie a sinistra, lista dei canali a destra.
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                val listaCat = ricordaLista(iniziale = 0)
                // indexOfFirst yields -1 when no category id equals stato.categoriaAttiva, and
                // that -1 is passed on to scorriAlCategoria as is.
                val attiva = elenco.categorie.indexOfFirst { it.id == stato.categoriaAttiva }
                // A change in any key (active index, category cursor or inCategorie flag) cancels
                // the running scroll and starts a new one.
                LaunchedEffect(attiva, elenco.indiceCategoria, elenco.inCategorie) { scorriAlCategoria(elenco, attiva, listaCat) }
                // Each item is given the whole category list plus a selection action bound to its
                // index i. The result of CategoriaRiga is then invoked with this item scope.
                LazyColumn(Modifier.width(260.tv).fillMaxHeight(), state = listaCat) { itemsIndexed(elenco.categorie) { i, _ -> CategoriaRiga(elenco.categorie, stato, fuoco, elenco, AzioneSelezioneEpisodio(elenco, i, ridisegna)).invoke(this, i) } }
                // La lista verticale dei canali.
                Column(modifier = Modifier.weight(1f).fillMaxHeight().padding(start = 30.tv), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // coerceAtLeast(0) turns a negative focus index such as -1 into 0 as the start
                    // position.
                    val listaV = ricordaLista(iniziale = iFuoco.coerceAtLeast(0))
                    // La lista segue la riga a fuoco.
                    LaunchedEffect(iFuoco, righe.size) { scorriAllaVoce(listaV, iFuoco, righe.size) }
                    // "Nessun canale" shows only if the recorded error belongs to the active
                    // category. For example, an error on category A while B is active still shows
                    // the loading text. The empty LazyColumn below is composed either way.
                    if (righe.isEmpty()) T(
                        if (stato.erroreCategoria != null && stato.erroreCategoria == stato.categoriaAttiva) "Nessun canale" else "Carico la guida\u2026",
                        sizeSp = 24, color = GRIGIO, modifier = Modifier.padding(18.tv).testTag("guida-vuota")
                    )
                    // GuidaTvLazyColumn returns a LazyListScope function that is applied here to
                    // emit the channel rows. The bottom content padding keeps the last row clear
                    // of the edge.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().testTag("guida-lista"), state = listaV,
                        contentPadding = PaddingValues(bottom = 40.tv)
                    ) { GuidaTvLazyColumn(righe, stato, fuoco, elenco, iFuoco, app, adessoS, formatoOra, suCanale)(this) }
                }
            }
        }
    }
  }
}
