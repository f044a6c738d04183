/*
 * Draws the phone layout of the guide as a composable: a fixed-height preview box with the
 * player's video and overlays, a category bar, and a scrolling list of channels, each with its
 * current programme. Everything it shows comes in through the constructor. The shared
 * MutableStates tendina, caricando and destinazione are read and written both by the taps here and
 * by their owner. Tapping a channel clears caricando and passes the channel to suCanale. Tapping a
 * different category in the bottom sheet sets caricando and destinazione, launches elenco.vaiA in
 * scope, and clears caricando once that call returns.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Guida
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Xui

/**
 * Holds no state of its own. Each invoke reads the values it was built with. Only the
 * MutableStates, the player's stato and the list state can change between recompositions without a
 * new instance.
 */
class GuidaTelefonoLambda5(
    private val suAnteprima: () -> Unit,
    private val righe: ArrayList<GuidaElenco.Riga>,
    private val stato: LiveStato,
    private val r: Riproduttore,
    private val inAnteprima: Canale?,
    private val gAnteprima: Guida.Canale?,
    private val tendina: MutableState<Boolean>,
    private val aVideo: Categoria?,
    private val ls: LazyListState,
    private val app: Applicazione,
    private val suCanale: (Canale, Boolean) -> Unit,
    private val adessoS: Long,
    private val caricando: MutableState<Boolean>,
    private val elenco: GuidaElenco,
    private val scope: CoroutineScope,
    private val destinazione: MutableState<String?>
) {

    /**
     * The outer Box stacks its children. The sheet, when tendina is true, is composed after the
     * main column, so it is drawn over the preview, the bar and the list.
     */
    @Composable
    operator fun invoke(m: Modifier) {
        // This space is used twice: as the height of a trailing spacer at the end of the channel
        // list, and as the bottom padding of the category sheet. Both the last channel row and the
        // sheet are lifted by this amount.
        val bottomLimite = LocalSpazioCapsula.current
        Box(m.fillMaxSize()) {
            Column(
                Modifier
                    .fillMaxSize()
                    .background(FONDO)
                    .testTag("guida"),
                horizontalAlignment = Alignment.Start) {

                // ANTEPRIMA CANALE
                Box(
                    Modifier.fillMaxWidth().height(405.tv)
                        .background(Color.Black)
                        .testTag("guida-anteprima")
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { suAnteprima() }
                ) {
                    // The video is the first child of the preview box. The placeholder, spinner,
                    // gradient, message and live label that follow are all drawn on top of it.
                    VistaVideo(r, Modifier.fillMaxSize())

                    // Placeholder
                    if (inAnteprima == null) {
                        // Shown only when no channel is being previewed. It sits under the
                        // gradient and the other overlays.
                        T("Scegli un canale da riprodurre", 24, GRIGIO, modifier = Modifier.align(Alignment.Center))
                    }

                    // spinner
                    val statoVideo = r.stato
                    // r.stato is read once into statoVideo. The spinner and the message below
                    // therefore come from the same state value.
                    if (statoVideo.rotella) {
                        CircularProgressIndicator(
                            Modifier.align(Alignment.Center),
                            color = Colori.oro
                        )
                    }

                    // overlay basato sulla gradiente del basso
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.verticalGradient(
                                0.6f to Color.Transparent,
                                1f to Color(0xCC000000)
                            )
                        )
                    )

                    // The message appears only when it is non-null. It is drawn as a dark pill at
                    // the bottom centre, cut to two lines. Because it comes after the gradient, it
                    // is drawn over it.
                    statoVideo.messaggio?.let {
                        Box(
                            Modifier.align(Alignment.BottomCenter)
                                .padding(bottom = 16.tv)
                                .clip(forma(10))
                                .background(Color(0xCC000000))
                                .padding(horizontal = 18.tv, vertical = 10.tv)
                                .testTag("guida-messaggio")
                        ) { T(it, 22, Color.White, 600, max = 2) }
                    }

                    // The live badge and the channel name appear only when a channel is previewed.
                    // This is why inAnteprima can be used without a null check inside the block.
                    if (inAnteprima != null) {
                        Row(
                            Modifier.align(Alignment.BottomStart).padding(18.tv),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                Modifier.clip(forma(6))
                                    .background(Color(0xFFE50914))
                                    .padding(horizontal = 10.tv, vertical = 3.tv)
                            ) {
                                T("In diretta", 16, Color.White, 700, maiuscolo = true)
                            }
                            // The current programme title is added after a separator. If there is
                            // no guide entry or no current programme, nothing is added. For
                            // example, a channel named "Uno" with "News" on air gives "  Uno ·
                            // News", and with no programme just "  Uno".
                            val prog = gAnteprima?.ora?.titolo?.let { " · $it" } ?: ""
                            T(
                                "  ${inAnteprima.aVideo}$prog",
                                22,
                                Color.White,
                                700,
                                max = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }

                // Barra di categorie
                Row(
                    Modifier.fillMaxWidth()
                        .testTag("guida-categoria-tendina")
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { tendina.value = !tendina.value }
                        .padding(horizontal = 28.tv, vertical = 14.tv),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // When no category is on screen the name is replaced by an empty string, so
                    // the bar reads just "Categoria: ".
                    Tsp(
                        "Categoria: {c}".replace("{c}", aVideo?.nome ?: ""),
                        17,
                        Color.White,
                        700,
                        Modifier.weight(1f).testTag("guida-categoria-a-video")
                    )
                    Icona("\uf078", 22, Color.White)
                }

                // Contenu elenco guida in lista
                if (righe.isEmpty())
                    // "Nessun canale" is shown only when the category that failed is the active
                    // one. In every other empty case the loading text is shown. The list below is
                    // still composed, but without rows or the trailing spacer.
                    T(
                        if (stato.erroreCategoria != null && stato.erroreCategoria == stato.categoriaAttiva)
                            "Nessun canale" else "Carico la guida…",
                        22, GRIGIO,
                        modifier = Modifier.padding(28.tv).testTag("guida-vuota")
                    )
                // weight(1f) gives the list all the height left after the preview box and the
                // category bar.
                BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        state = ls
                    ) {
                        // Rows with no canale are dropped, so only channels become list items.
                        // Items have no key, so they are matched by position.
                        items(righe.mapNotNull { it.canale }) { canale ->
                            val corrente = canale.streamId == inAnteprima?.streamId
                            Row(
                                Modifier.fillMaxWidth()
                                    .height(110.tv)
                                    .testTag("CL${canale.streamId}")
                                    .background(if (corrente) Color(0x335B63FF) else Color.Transparent)
                                    .clickable {
                                        // caricando is cleared before suCanale is called. The
                                        // corrente flag lets the handler tell a tap on the channel
                                        // already in the preview from a tap on any other channel.
                                        caricando.value = false
                                        suCanale(canale, corrente)
                                    }
                                    .padding(horizontal = 28.tv, vertical = 6.tv),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(Modifier.weight(1f).padding(horizontal = 16.tv)) {
                                    T(canale.aVideo, 22, Color.White, 700, max = 1)
                                    // The current programme is looked up in app.guida by streamId
                                    // for each row. It does not come from gAnteprima.
                                    val p = app.guida.canali[canale.streamId]?.ora
                                    if (p == null) {
                                        T("Nessuna guida", 20, GRIGIO)
                                    } else {
                                        // A programme with no end is treated as lasting one
                                        // hour. For example, a start of 1000 gives the range
                                        // 1000..4600, and both ends count as in progress.
                                        val inizioS = Xui.secondi(p.inizio) ?: 0
                                        // If the start can't be read it counts as 0. With no end
                                        // as well, the range is then 0..3600.
                                        val inCorso =
                                            adessoS in inizioS..(Xui.secondi(p.fine) ?: (inizioS + 3600))
                                        // The title is white while adessoS falls inside the range,
                                        // and grey before or after it.
                                        T(p.titolo, 17, if (inCorso) Color.White else GRIGIO, max = 2)
                                    }
                                }
                            }
                        }
                        // The spacer of bottomLimite height is added only when there are rows.
                        // This keeps the last channel from ending up under that bottom space.
                        if (righe.isNotEmpty())
                            item { Box(Modifier.height(bottomLimite)) }
                    }
                }
            }

            // The veil covers the whole screen. A tap on it flips tendina, which is true here, so
            // the tap closes the sheet.
            if (tendina.value) {
                Box(Modifier.fillMaxSize()
                    .background(Color(0x99000000))
                    .testTag("guida-tendina-velo")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { tendina.value = !tendina.value }
                ) {
                    // posizione della categoria a video, o di quella attiva
                    val indice = elenco.categorie
                        .indexOfFirst { it.id == (aVideo?.id ?: stato.categoriaAttiva) }
                        .coerceAtLeast(0)
                    // indexOfFirst returns -1 when no category matches, and this is raised to 0.
                    // The list then opens at the first category, and that row is also the one
                    // highlighted as selected. The initial position is passed only when the list
                    // state is created.
                    val statoLista = ricordaLista(iniziale = indice)
                    // The sheet's height is capped at 60% of the screen height. For example, an
                    // 800dp screen gives at most 480dp. The empty clickable takes taps inside the
                    // sheet so they don't reach the veil and close it.
                    Column(
                        Modifier.align(Alignment.BottomCenter)
                            .padding(bottom = bottomLimite)
                            .fillMaxWidth()
                            .heightIn(max = (LocalConfiguration.current.screenHeightDp * 0.6f).dp)
                            .clip(forma(16))
                            .background(Color(0xFF1C1F24))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { } // niente chiusura eventi
                            .padding(vertical = 10.tv)
                            .testTag("guida-tendina-categorie")
                    ) {
                        Tsp("Categorie", 17, GRIGIO, 600,
                            Modifier.padding(horizontal = 28.tv, vertical = 8.tv))
                        LazyColumn(
                            Modifier.fillMaxWidth(),
                            state = statoLista
                        ) {
                            // Rows are keyed by category id, so each row keeps its identity if the
                            // list changes. posizione is compared with indice to mark the selected
                            // row.
                            itemsIndexed(elenco.categorie, key = { _, c -> c.id }) { posizione, c ->
                                val sel = posizione == indice
                                Box(
                                    Modifier.fillMaxWidth()
                                        .testTag("voce-categoria")
                                        .clickable {
                                            // The sheet closes on every tap. Loading starts only
                                            // for a different category, and caricando and
                                            // destinazione are set before the launch so they are
                                            // already in place while the category opens.
                                            tendina.value = false
                                            if (!sel) {
                                                caricando.value = true
                                                destinazione.value = c.id
                                                // vaiA is called with the chosen id and 0. caricando
                                                // is cleared only after that call returns.
                                                // destinazione is not reset here.
                                                scope.launch { elenco.vaiA(c.id, 0); caricando.value = false }
                                            }
                                        }
                                        .background(if (sel) Color(0x665B63FF) else Color.Transparent)
                                        .padding(horizontal = 28.tv, vertical = 12.tv)
                                ) {
                                    // The selected category's name is white and all the others are
                                    // grey, matching the row's background highlight.
                                    T(c.nome, 20, if (sel) Color.White else GRIGIO)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
