/*
 * Builds the phone layout of the live-channel guide: an optional preview pane, a heading naming
 * the current category, a horizontal strip of categories and the channel list. GuidaTelefono owns
 * the shared state: the list scroll position, the id of the category being loaded and a pending
 * jump target. Its effects load the category of the first visible row, scroll to a requested
 * category once its row exists, and drop that request when the user scrolls. RigaGuida draws the
 * category strip and passes the rows to GuidaTelefonoBoxContent. RiquadroSorgente draws the
 * preview, and SeparatoreTelefono draws a category header or an empty-category message.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Guida
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.HomeStato.Voce
import top.comunicazione.player.core.LiveStato

val RigheElenco = SemanticsPropertyKey<String>("RigheElenco")

@Suppress("LongParameterList", "MagicNumber", "UNUSED_PARAMETER")
@Composable
fun GuidaTelefono(
    app: Applicazione,
    stato: LiveStato,
    elenco: GuidaElenco,
    righe: ArrayList<GuidaElenco.Riga>,
    r: Riproduttore,
    avatar: String,
    nomeProfilo: String,
    tempo: Long,
    suCanale: (Canale, GuidaElenco.Riga) -> Unit,
    suAnteprima: () -> Unit,
    vaiVoce: (Voce) -> Unit,
    ridisegna: () -> Unit,
) {
    // Kept across recompositions and flipped by tapping the preview, it switches the preview
    // height between 405 and 230.
    var anteprimaGrande by remember { mutableStateOf(false) }

    // Canale della guida che corrisponde allo stream in anteprima.
    val inAnteprima = stato.inAnteprima
    // Stays null when nothing is in preview or the stream id has no guide entry; the preview then
    // shows no programme title.
    val canaleInOnda = if (inAnteprima != null) app.guida.canali[inAnteprima.streamId] else null

    // A negative focus index means no focused row.
    val indiceFuoco = elenco.indiceFuoco(righe)
    val scope = rememberCoroutineScope()
    // A negative index starts the list at row 0, so -1 becomes 0 and 7 stays 7.
    val listaCanali = ricordaLista(rigaAttiva = if (indiceFuoco < 0) 0 else indiceFuoco)

    // Id della categoria i cui canali si stanno caricando.
    val caricandoStato = remember { mutableStateOf<String?>(null) }
    // The State object itself is handed to caricaGuidaTelefono, so the loader and this screen read
    // and write the same value.
    var caricando by caricandoStato
    // Id della categoria su cui portare la lista.
    var saltaA by remember { mutableStateOf<String?>(null) }

    // Categoria della prima riga visibile; altrimenti quella attiva.
    val categoria = righe.getOrNull(listaCanali.firstVisibleItemIndex)?.categoria
        ?: elenco.categorie.firstOrNull { it.id == stato.categoriaAttiva }
        ?: stato.categorie.firstOrNull { it.id == stato.categoriaAttiva }

    // Carica i canali di una categoria, uno alla volta e solo se non già caricati.
    fun carica(id: String) {
        // Only one load runs at a time. If category A is loading and B is tapped, B is not loaded,
        // although the jump to B is still recorded.
        if (caricando != null) return
        if (elenco.caricate.contains(id)) return
        // The id is marked before the coroutine starts, so a second call in the same frame already
        // hits the guard above.
        caricando = id
        app.azione("live", "guida entra $id")
        scope.launch {
            caricaGuidaTelefono(elenco, id, caricandoStato)
        }
    }

    // Restarts whenever the row count changes. Each new first-visible index asks for that row's
    // category, and rows without a category are skipped.
    LaunchedEffect(listaCanali, righe.size) {
        snapshotFlow { listaCanali.firstVisibleItemIndex }.collect { indice ->
            val categoriaVisibile = righe.getOrNull(indice)?.categoria ?: return@collect
            carica(categoriaVisibile.id)
        }
    }

    // Restarts when the target or the row count changes. If the category's row is missing
    // (indexOfFirst gives -1), the jump waits until new rows arrive.
    LaunchedEffect(saltaA, righe.size) {
        val id = saltaA ?: return@LaunchedEffect
        val indice = righe.indexOfFirst { it.categoria?.id == id }
        // The target is not cleared here; only a user scroll clears it, so further row growth can
        // reposition the list.
        if (indice >= 0) listaCanali.scrollToItem(indice)
    }

    // Uno scorrimento dell'utente annulla il salto richiesto.
    LaunchedEffect(listaCanali) {
        snapshotFlow { listaCanali.isScrollInProgress }.collect { if (it) saltaA = null }
    }

    ConCapsula(app, Voce.DIRETTE, avatar, nomeProfilo, { vaiVoce(it) }) {
        Column(
            modifier = Modifier.fillMaxWidth().background(FONDO).testTag("pagina-dirette"),
        ) {
            // The preview is drawn only while a stream is in preview.
            if (inAnteprima != null) {
                RiquadroSorgente(
                    app,
                    r,
                    inAnteprima,
                    canaleInOnda,
                    grande = anteprimaGrande,
                    suIngrandisci = { anteprimaGrande = !anteprimaGrande },
                    suChiudi = suAnteprima,
                )
            }
            // Shows an empty heading when no category could be found.
            Tsp(
                categoria?.nome ?: "",
                15, Color.White,
                peso = 500,
                modifier = Modifier.padding(horizontal = 28.tv, vertical = 10.tv),
            )
            // Tapping a category both records the jump and starts its load, so the list can move
            // as soon as the rows appear.
            RigaGuida(
                righe = righe,
                r = r,
                stato = stato,
                lista = listaCanali,
                inAnteprima = inAnteprima,
                caricando = caricando,
                tempo = tempo,
                suCanale = suCanale,
                suCategoria = { id ->
                    saltaA = id
                    carica(id)
                },
                app = app, categorie = elenco.categorie, categoria = categoria?.id,
            )
        }
    }
}

/** La guida del telefono: le categorie (toccandone una la si carica e la lista ci salta) e i canali. */
@Composable
private fun ColumnScope.RigaGuida(
    righe: ArrayList<GuidaElenco.Riga>, r: Riproduttore, stato: LiveStato, lista: LazyListState, inAnteprima: Canale?, caricando: String?,
    tempo: Long, suCanale: (Canale, GuidaElenco.Riga) -> Unit, suCategoria: (String) -> Unit, app: Applicazione, categorie: List<Categoria>, categoria: String?,
) {
    // Keys by category id so items keep their identity when the list changes. The category shown
    // in the heading is drawn in gold, the others in grey.
    LazyRow(Modifier.fillMaxWidth().testTag("guida-categorie")) {
        items(categorie, key = { it.id }) { c ->
            T(c.nome, 17, if (c.id == categoria) Colori.oro else GRIGIO, 600,
                Modifier.clickable { suCategoria(c.id) }.padding(horizontal = 14.tv, vertical = 8.tv).testTag("guida-categoria-${c.id}"))
        }
    }
    BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
        // remember(caricando) builds a fresh State each time the loading id changes; it holds only
        // whether any load is in progress.
        GuidaTelefonoBoxContent(LocalSpazioCapsula.current, righe, lista, stato, app, inAnteprima, suCanale, tempo, remember(caricando) { mutableStateOf(caricando != null) })
    }
}

/**
 * L'anteprima del canale sopra la guida del telefono, col programma in onda: un tocco la ingrandisce
 * o la riduce, la croce la chiude.
 */
@Composable
fun RiquadroSorgente(
    app: Applicazione,
    r: Riproduttore,
    canale: Canale,
    inOnda: Guida.Canale?,
    grande: Boolean,
    suIngrandisci: () -> Unit,
    suChiudi: () -> Unit,
) {
    // The click has no indication, so tapping resizes without a ripple.
    Box(
        Modifier.fillMaxWidth().height(if (grande) 405.tv else 230.tv).background(Color.Black)
            .testTag("guida-anteprima")
            .clickable(remember { MutableInteractionSource() }, null) { suIngrandisci() },
    ) {
        VistaVideo(r, Modifier.fillMaxSize())
        // The spinner is shown over the video while the player state asks for it.
        if (r.stato.rotella) CircularProgressIndicator(Modifier.align(Alignment.Center), color = Colori.oro)
        // Darkens the lower 40% of the frame so the white captions stay readable.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.6f to Color.Transparent, 1f to Color(0xCC000000))))
        r.stato.messaggio?.let { T(it, 20, Color.White, 600, Modifier.align(Alignment.TopCenter).padding(16.tv).testTag("guida-messaggio"), 2) }
        Row(Modifier.align(Alignment.BottomStart).padding(18.tv), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.clip(forma(6)).background(Color(0xFFE50914)).padding(horizontal = 10.tv, vertical = 3.tv)) {
                T("In diretta", 16, Color.White, 700, maiuscolo = true)
            }
            // Shows the channel name, plus " · " and the on-air title when known; for example "
            // Canale · Titolo". Otherwise only the name is shown, on one line with an ellipsis.
            T("  " + canale.aVideo + (inOnda?.ora?.titolo?.let { " · $it" } ?: ""), 20, Color.White, 700, righe = 1, overflow = TextOverflow.Ellipsis)
        }
        // The outer padding sits outside the clickable and the inner padding inside it, which
        // widens the close target around the icon. The action is logged before the pane is closed.
        Box(
            Modifier.align(Alignment.TopEnd).padding(12.tv).testTag("guida-anteprima-chiudi")
                .clickable(remember { MutableInteractionSource() }, null) { app.azione("live", "chiudi anteprima"); suChiudi() }.padding(8.tv),
        ) { Icona("\uf00d", 22, Color.White) }
    }
}

/**
 * Draws one guide row of kind separator: a message for an empty category, otherwise the category
 * name followed by a line.
 */
@Composable
fun SeparatoreTelefono(riga: GuidaElenco.Riga, stato: LiveStato) {
    val categoria = riga.categoria
    // An empty category shows only the message and returns early, with no separator.
    if (riga.vuota) {
        // Distingue la categoria vuota da quella che non si è riusciti a caricare.
        val messaggio = if (stato.erroreCategoria == categoria.id) {
            "Non riesco a caricare i canali. Riprova"
        } else {
            "Nessun canale in questa categoria"
        }
        Tsp(
            messaggio,
            15, GRIGIO,
            modifier = Modifier.padding(horizontal = 28.tv, vertical = 10.tv).testTag("guida-vuota")
        )
        return
    }

    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(
                start = 28.tv,
                top = 16.tv,
                end = 28.tv,
                bottom = 6.tv,
            ).testTag("guida-separatore-${categoria.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Tsp(
            categoria.nome,
            15, Color.White,
            peso = 500,
            // Staccato dalla linea, non attaccato.
            modifier = Modifier.padding(end = 14.tv),
        )
        // The weight makes the line take all width left after the name.
        Box(modifier = Modifier.weight(1f).height(2.tv).background(Color(0xB3FFFFFF), RectangleShape))
    }
}

