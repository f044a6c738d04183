/*
 * Lays out a two-panel phone sheet for a title: an upper panel that slides up by altezzaQuadro
 * pixels, and a lower panel that sits right beneath it, so an offset of 0 shows the upper panel
 * and an offset equal to the measured upper height shows the lower one. Drags on the upper panel
 * and nested scrolls from the lower panel's lists move that offset directly. On release,
 * fineTrascinamento picks a panel, and schedaTelefonoScattaA records it in the shared QuadriScheda
 * and bumps a local counter. That counter restarts an effect which animates the offset to the
 * chosen end, or jumps there when piene is false. A season dropdown overlays both panels while
 * trattaEspanso is set.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.animate
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity

import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.QuadriScheda
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

@Composable
internal fun BoxWithConstraintsScope.SchedaTelefonoBoxContent(
    stagioneGuarda: Int,
    piene: Boolean,
    t: Titolo,
    quadri: QuadriScheda,
    serie: Boolean,
    chiaviStagioni: List<String>,
    stagioni: Map<String, List<Episodio>>,
    app: Applicazione,
    scheda: SchedaServer,
    info: Applicazione.InfoTitolo,
    trama: String?,
    conTrailer: Boolean,
    pillolaSerie: PillolaSerie.Pillola?,
    ripresaFilm: Long?,
    etichetta: @Composable () -> Unit,
    azioni: AzioniScheda,
    preferito: Boolean,
    scelti: List<Correlati.Correlato>,
) {
    // The layout's maximum height in pixels serves only as the first guess for the content height,
    // until onSizeChanged reports the real one.
    val h = with(LocalDensity.current) { maxHeight.toPx() }
    // Holds how many pixels the upper panel is pushed up; the drag and nested-scroll writers clamp
    // it to 0..altezzaContenuto.
    val altezzaQuadro = remember { mutableStateOf(0f) }
    // Each increment of this local counter rekeys the effect below, so even a snap back to the
    // current panel re-runs the settle step.
    val cambi = remember { mutableStateOf(0) }
    val altezzaContenuto = remember { mutableStateOf(h) }
    // Starts at stagioneGuarda and is resynced whenever that parameter changes, but it can diverge
    // when the user picks another season in the dropdown.
    val stagioneAperta = remember { mutableIntStateOf(stagioneGuarda) }
    val trattaEspanso = remember { mutableStateOf(false) }
    LaunchedEffect(stagioneGuarda) {
        stagioneAperta.intValue = stagioneGuarda
    }
    // Keyed on cambi, so each snap request restarts this effect, cancelling any animation that is
    // still running.
    LaunchedEffect(cambi.value) {
        val bersaglio = if (quadri.quadro == QuadriScheda.Quadro.INFERIORE) altezzaContenuto.value else 0f
        if (piene) {
            // The animation starts from the current offset, so a snap after a partial drag carries
            // on from where the finger left the sheet.
            animate(altezzaQuadro.value, bersaglio) { valore, _ -> altezzaQuadro.value = valore }
        } else {
            altezzaQuadro.value = bersaglio
        }
    }

    // Binds the shared quadri and the local counter, so every snap in this function updates both.
    fun scattaA(quadro: QuadriScheda.Quadro) = schedaTelefonoScattaA(quadri, cambi, quadro)

    // Chooses the panel to snap to from the drag progress and the release velocity
    fun fineTrascinamento(velocita: Float) {
        // An offset at either end means the sheet already rests on a panel, so it snaps there
        // whatever the velocity.
        if (altezzaQuadro.value <= 0f) {
            scattaA(QuadriScheda.Quadro.SUPERIORE)
            return
        }
        if (altezzaQuadro.value >= altezzaContenuto.value) {
            scattaA(QuadriScheda.Quadro.INFERIORE)
            return
        }
        val da = quadri.quadro
        // Measures how far the sheet has moved away from the starting panel, from 0 to 1. With a
        // content height of 900 and an offset of 300, a drag from SUPERIORE gives 1/3 and a drag
        // from INFERIORE gives 2/3.
        val progresso = if (da == QuadriScheda.Quadro.SUPERIORE)
            altezzaQuadro.value / altezzaContenuto.value
        else
            1f - altezzaQuadro.value / altezzaContenuto.value
        // Signs the velocity so that positive means toward the other panel, since dragging up
        // (negative velocita) from SUPERIORE raises the offset.
        val v = if (da == QuadriScheda.Quadro.SUPERIORE) -velocita else velocita
        val altro = if (da == QuadriScheda.Quadro.SUPERIORE) QuadriScheda.Quadro.INFERIORE else QuadriScheda.Quadro.SUPERIORE
        // Switches panels past one third of the way or on a fling of at least 1500 px/s toward the
        // other panel, unless the fling goes 1500 px/s or more back toward the start. For example,
        // progresso 0.2 with v 1600 switches, while progresso 0.5 with v -2000 stays.
        scattaA(if (v > -1500f && (progresso >= 1f / 3f || v >= 1500f)) altro else da)
    }

    // The delta is positive downward, so it is subtracted: dragging up raises the offset and
    // reveals the lower panel.
    val stato = rememberDraggableState { delta ->
        altezzaQuadro.value = (altezzaQuadro.value - delta).coerceIn(0f, altezzaContenuto.value)
    }
    // Keeps two list states keyed by the title id; the lower panel gets both, and serie picks
    // which one gates the nested scroll below.
    val statoLetturaA = ricordaLista("scheda-tel-" + t.id, 0, 0)
    val statoLetturaB = ricordaLista("scheda-tel-ep-" + t.id, 0, 0)
    // Lets the lower panel's lists hand scrolls and flings over to the sheet
    val connessione = remember {
        object : NestedScrollConnection {
            /**
             * Pulls the sheet down only while the lower panel is shown, the gesture moves down and
             * the active list sits at its very top; in every other case the list scrolls normally.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val lista = if (serie) statoLetturaB else statoLetturaA
                val inCima = lista.firstVisibleItemIndex == 0 && lista.firstVisibleItemScrollOffset == 0
                if (quadri.quadro != QuadriScheda.Quadro.INFERIORE || available.y <= 0f || !inCima) return Offset.Zero
                altezzaQuadro.value = (altezzaQuadro.value - available.y).coerceIn(0f, altezzaContenuto.value)
                // Reports all of the y movement as consumed, even when clamping used less of it,
                // so the list receives none.
                return Offset(0f, available.y)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // Takes over the fling only while the sheet is between panels; at either end the
                // list keeps the fling.
                if (altezzaQuadro.value <= 0f || altezzaQuadro.value >= altezzaContenuto.value) return Velocity.Zero
                fineTrascinamento(available.y)
                // Consuming the whole velocity stops the list from flinging while the sheet snaps.
                return available
            }
        }
    }
    // Runs from 0 on the upper panel to 1 on the lower one; it is passed to the lower panel and
    // also exposed in the state description next to the panel name.
    val frazione = (altezzaQuadro.value / altezzaContenuto.value).coerceIn(0f, 1f)
    Box(
        modifier = Modifier
            .fillMaxSize(fraction = 1.0f)
            .testTag("scheda-telefono")
            .semantics { stateDescription = "${quadri.quadro.name} $frazione" },
        contentAlignment = Alignment.TopStart,
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth(1.0f)
                    .wrapContentHeight(align = Alignment.CenterVertically)
                    .onSizeChanged { sz3 -> altezzaContenuto.value = sz3.height.toFloat() }
                    .offset { IntOffset(x = 0, y = -(altezzaQuadro.value.toInt())) }
                    .testTag("scheda-quadro-superiore")
                    .draggable(
                        state = stato,
                        orientation = Orientation.Vertical,
                        startDragImmediately = false,
                        onDragStopped = { velocita -> fineTrascinamento(velocita) },
                    ),
                content = {
                    QuadroSuperiore(
                        app,
                        t,
                        serie,
                        scheda,
                        info,
                        trama,
                        conTrailer,
                        pillolaSerie,
                        ripresaFilm,
                        chiaviStagioni,
                        etichetta,
                        azioni,
                        preferito,
                        quadri,
                        { quadri.linguetta = it; scattaA(QuadriScheda.Quadro.INFERIORE) },
                    )
                },
            )
            Box(
                modifier = Modifier
                    .fillMaxSize(fraction = 1.0f)
                    .offset { IntOffset(x = 0, y = altezzaContenuto.value.toInt() - altezzaQuadro.value.toInt()) }
                    .background(color = Moderno.fondo, shape = RectangleShape)
                    .nestedScroll(connessione, null)
                    .testTag("scheda-quadro-inferiore"),
                content = {
                    QuadroInferiore(
                        app,
                        t,
                        serie,
                        scelti,
                        stagioni,
                        chiaviStagioni,
                        stagioneAperta.intValue,
                        azioni,
                        quadri,
                        statoLetturaA,
                        statoLetturaB,
                        frazione,
                        { trattaEspanso.value = true },
                    )
                },
            )
            if (trattaEspanso.value)
                TendinaStagioni(
                    chiaviStagioni,
                    stagioni,
                    stagioneAperta.intValue,
                    {
                        // Picking a season opens it in the lower panel and closes the dropdown.
                        stagioneAperta.intValue = it
                        trattaEspanso.value = false
                    },
                    { trattaEspanso.value = false },
                )
            else
                Unit
        },
    )
}

// Moves the sheet to the given panel and bumps the local change counter
internal fun schedaTelefonoScattaA(quadri: QuadriScheda, cambi: MutableState<Int>, quadro: QuadriScheda.Quadro) {
        // Clamps the tab index into 0..linguette-1 before the lower panel is shown.
        if (quadro == QuadriScheda.Quadro.INFERIORE) {
            quadri.linguetta = quadri.linguetta.coerceIn(0, quadri.linguette - 1)
            // The shared quadri.cambi grows only on a real panel change, whereas the local counter
            // below grows on every call.
            if (quadri.quadro != QuadriScheda.Quadro.INFERIORE) {
                quadri.quadro = QuadriScheda.Quadro.INFERIORE
                quadri.cambi = quadri.cambi + 1
            }
        } else if (quadri.quadro != QuadriScheda.Quadro.SUPERIORE) {
            quadri.quadro = QuadriScheda.Quadro.SUPERIORE
            quadri.cambi = quadri.cambi + 1
        }
        // Always incremented, so the caller's effect re-settles the offset, for example back to 0
        // when a short drag from the upper panel snaps back to it.
        cambi.value = cambi.value + 1
}
