/*
 * Builds the body of a team page as one column: a header on top, then a lazy list of rows that
 * fills the remaining height. The header has two layouts chosen by `touch`. The TV layout has a
 * background that can animate with `zoom` and a logo that can fly in. The phone layout is a static
 * header with a back button. Most parameters are not used here and are passed straight to
 * `righeSquadra`, which emits the list items. One list state from `ricordaLista` is shared by
 * `SeguiIlFuoco` and the `LazyColumn`, so on TV the focus tracking and the list work on the same
 * scroll position.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Squadre

/** Contenuto della pagina squadra: testa della squadra e righe. */
@Composable
internal fun PaginaSquadraCorpoContenuto(
    m: Modifier,
    touch: Boolean,
    righe: ArrayList<RigaPagina>,
    stato: SquadraStato,
    comparsa: Modifier,
    caricando: Boolean,
    bordo: Int,
    squadra: Squadre.Squadra,
    caricandoOra: MutableState<Boolean>,
    app: Applicazione,
    sopra: SquadraSopra?,
    dirette: List<Diretta.Scelta>,
    prossime: List<Squadre.Partita>,
    registrazioni: List<Squadre.Registrazione>,
    alta: Int,
    larga: Int,
    formatoOra: String,
    zoom: Animatable<Float, AnimationVector1D>?,
    richiesta: PaginaSquadra.Richiesta,
    pagina: MutableState<Squadre.Pagina?>,
    fallita: MutableState<Boolean>,
    uscendo: MutableState<Boolean>,
    scegliSu: MutableState<Diretta.Scelta?>,
    catLive: MutableState<Set<String>?>,
    ammessoLive: MutableState<((String) -> Boolean)?>,
) {
    // The header comes first; the list after it gets all leftover height through `weight(1f)`.
    Column(
        modifier = m.testTag("squadra"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // `touch` false selects the TV header; true selects the phone header in the else branch.
        if (!touch) {
        // ── Testa della squadra (solo TV) ────────────────────────────────
        Box(
            Modifier.fillMaxWidth().height(626.tv).testTag("squadra-testa"),
            contentAlignment = Alignment.TopStart,
        ) {
        // Con lo sfondo sotto la testa non disegna il proprio sfondo.
        if (sopra?.sfondoSotto != true) {
        // The parent box is 626 tall, but this background is forced to 713 and top-aligned with
        // unbounded wrap, so it extends 87 below the header and behind the top of the list.
        Box(
            Modifier.fillMaxWidth().wrapContentHeight(Alignment.Top, unbounded = true).requiredHeight(713.tv).then(
                if (zoom != null) Modifier
                    .graphicsLayer {
                        // Scale follows the zoom value and opacity is its complement. For example,
                        // 0.25 draws the background at quarter size and 75% opacity.
                        scaleX = zoom.value
                        scaleY = zoom.value
                        alpha = 1f - zoom.value
                        // The origin (0, 1) anchors the scaling at the bottom-left corner, so the
                        // background grows up and to the right from there.
                        transformOrigin = TransformOrigin(0f, 1f)
                    }
                    .semantics { stateDescription = zoom.value.toString() }
                    .testTag("squadra-sopra-sfondo")
                else Modifier,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Copies the property into a local so the null check can smart-cast it before the
            // call.
            val sopSfondo = squadra.sfondo
            if (sopSfondo != null) {
                SfondoGenereTv(sopSfondo, null, squadra.nome, tag = "squadra-sfondo")
            } else {
                // Senza sfondo: sfumatura orizzontale dal fondo del tema.
                Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(0f to Moderno.fondo, 1f to Color(0xFF1F2430))))
            }
        }
        }
        // Logo, nome e competizioni in basso, dopo il rientro del menu laterale.
        Column(
            modifier = Modifier.fillMaxHeight().padding(start = rientroMenu() + bordo.tv, bottom = 50.tv),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start,
        ) {
        // Logo and text sit side by side, centred vertically.
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // zoom==null: logo in grande, senza volo.
            if (zoom != null) {
                // Passes a lambda instead of the value, so the callee reads the zoom value
                // whenever it invokes it rather than a value fixed at composition.
                LogoInVolo(
                    squadra, richiesta.da,
                    { zoom.value },
                )
            } else {
                // Without an animation the logo is drawn directly at size 120, compared with 72 in
                // the phone header.
                Logo(squadra, 120)
            }
            // `comparsa` is applied to the text column and to the list, but not to the logo.
            Column(
                modifier = Modifier.padding(start = 24.tv).then(comparsa),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The team name stays on one line and is cut with an ellipsis when too long.
                T(
                    squadra.nome,
                    52,
                    weight = 800,
                    modifier = Modifier.testTag("squadra-nome"),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Competition names are joined with " · ", so competitions "A" and "B" show as "A
                // · B". An empty list gives an empty line.
                T(
                    squadra.comp.joinToString(" · ") { it.nome },
                    22,
                    color = Color(0xFFB3B3B3),
                    weight = 600,
                    modifier = Modifier.testTag("squadra-competizioni"),
                    maxLines = 1,
                )
            }
        }
        }
        }
        } else {
        // ── Testa della squadra (solo telefono) ──────────────────────────
        Box(
            Modifier.fillMaxWidth().height(405.tv).testTag("squadra-testa"),
            contentAlignment = Alignment.TopStart,
        ) {
            // Same local copy for the smart cast; unlike the TV header there is no gradient
            // fallback, so nothing is drawn when the background is null.
            val sfondo = squadra.sfondo
            if (sfondo != null) {
                SfondoGenereTv(sfondo, null, squadra.nome, tag = "squadra-sfondo")
            }
            // Logo and texts are anchored to the bottom-left of the header, indented by `bordo`.
            Row(
                Modifier.align(Alignment.BottomStart).padding(start = bordo.tv, bottom = 20.tv),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Logo(squadra, 72)
                Column(
                    modifier = Modifier.padding(start = 16.tv),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    T(
                        squadra.nome,
                        36,
                        weight = 800,
                        modifier = Modifier.testTag("squadra-nome"),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    T(
                        squadra.comp.joinToString(" · ") { it.nome },
                        16,
                        color = Color(0xFFB3B3B3),
                        weight = 600,
                        modifier = Modifier.testTag("squadra-competizioni"),
                        maxLines = 1,
                    )
                }
            }
            // Tasto indietro in alto a sinistra.
            TastoIndietroTelefono(
                Modifier.align(Alignment.TopStart).padding(TastoIndietroTelefono.margine()),
                "squadra-indietro",
                { app.indietro() },
            )
        }
        }
        // Created before both of its users so that focus following and the `LazyColumn` share one
        // scroll state.
        val listaStato = ricordaLista("squadra", 0, 0)
        // Il fuoco segue la lista solo su TV.
        if (!touch) SeguiIlFuoco(
            listaStato, stato.zona == SquadraStato.Zona.RIGHE, righe.isNotEmpty(),
            { stato.riga },
        )
        // Bottom padding is the larger of 40.tv and the capsule space plus 8.dp. For example, a
        // capsule space of 60.dp gives the larger of 40.tv and 68.dp.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f).then(comparsa).testTag("squadra-righe"),
            state = listaStato,
            // In fondo almeno 40, o lo spazio della capsula piu' un margine.
            contentPadding = PaddingValues(bottom = maxOf(40.tv, LocalSpazioCapsula.current + 8.dp)),
        ) {
            // Row content, loading, failure and navigation state are all handed to `righeSquadra`,
            // which builds the list items from them.
            righeSquadra(
                righe, caricando, touch, stato, bordo, squadra, pagina, fallita, caricandoOra, app, sopra,
                uscendo, dirette, prossime, registrazioni, alta, larga, formatoOra, scegliSu, catLive, ammessoLive,
            )
        }
    }
}
