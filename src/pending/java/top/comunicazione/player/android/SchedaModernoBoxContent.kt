/*
 * Builds the detail sheet's stacked screen inside a constraints box. When no sheet lies above it,
 * the screen draws an animated backdrop that grows from a row's frozen frame to full width, a
 * darkening gradient over it, and the side menu. It always draws the content column, whose opacity
 * follows the text fade, an optional pull-up drawer and a choice modal for quality or versions.
 * Animation values arrive as Animatable and State objects and are read inside graphicsLayer and
 * drawBehind lambdas, so frame-by-frame changes redraw layers without recomposing. Each remembered
 * lambda is keyed on the values it captures, so it is rebuilt only when those change.
 */
package top.comunicazione.player.android

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

import kotlinx.coroutines.CoroutineScope

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo

/**
 * Children stack in call order: backdrop, drawer, content, modal and then menu, so each later
 * layer draws over the earlier ones.
 */
@Composable
internal fun BoxWithConstraintsScope.SchedaModernoBoxContent(
    sopra: SchedaSopra?,
    congelata: FotogrammaRigo?,
    zoom: Animatable<Float, AnimationVector1D>,
    fotogrammaTransizione: FotogrammaRigo?,
    piene: Boolean,
    velo: Animatable<Float, AnimationVector1D>,
    fonte: HeroModerno.Fonte,
    salitaStato: State<Boolean>,
    qualeStato: State<SchedaModernoStato.Pannello>,
    tendinaStato: State<String?>,
    conEpisodi: Boolean,
    testi: State<Float>,
    stato: SchedaModernoStato,
    nomiQualita: List<String>,
    nomiVersioni: ArrayList<String>,
    versioneInUso: Int,
    esegui: MutableState<Boolean>,
    app: Applicazione,
    vociMenu: ArrayList<HomeStato.Voce>,
    voceOrigine: HomeStato.Voce?,
    profilo: Profilo,
    origine: MutableState<Offset>,
    uscendo: MutableState<Boolean>,
    ingressoInCorso: MutableState<Boolean>,
    immagineRigo: ImmagineRigo,
    ultimoFotogramma: Array<FotogrammaRigo?>,
    titolo: Titolo,
    fermaImmagine: Boolean,
    touch: Boolean,
    pannelloVisibile: State<Boolean>,
    primaRigaCorrelatiPx: MutableState<Float>,
    chiaviStagioni: List<Int>,
    scelti: List<PillolaSerie.Pillola>,
    serie: Boolean,
    scheda: MutableState<Titolo?>,
    info: MutableState<Map<String, String>?>,
    datiTagliati: MutableState<List<String>?>,
    trama: String,
    castRiga: String,
    pillole: ArrayList<PillolaSerie.Pillola>,
    pannello: SchedaModernoStato.Pannello,
    pillolaSerie: PillolaSerie.Pillola,
    ripresaFilm: Long?,
    stagioni: Map<Int, List<Episodio>>,
    conScarica: Boolean,
    scelte: List<Pair<String, (() -> Unit)?>>,
    scope: CoroutineScope,
    azioneQualita: MutableState<(() -> Unit)?>,
    nomeGenere: (String) -> String,
) {
    if (sopra == null) {
        // This value is read once per composition for the right-edge test; the layer lambda
        // rereads origine.value itself when it offsets the backdrop.
        val origineX = origine.value.x
        // Bordo destro della pagina, spostata dell'origine di ingresso
        val bordoDestro = with(LocalDensity.current) { maxWidth.toPx() } + origineX
        // The zoom path needs a non-null rectangle with positive height and an image that is not
        // blurred; any other case falls back to sliding and fading.
        val rettangolo = congelata?.rettangolo
        // Il fondale parte dal riquadro del rigo solo se questo ha un'immagine nitida
        val nitida = congelata != null && rettangolo != null && rettangolo.height > 0f &&
            congelata.immagine.fonte != HeroModerno.Fonte.SFOCATA
        val modificatore = Modifier
            .fillMaxWidth()
            .height(926.tv)
            .align(Alignment.TopEnd)
            .graphicsLayer(
                remember<GraphicsLayerScope.() -> Unit>(
                    zoom, fotogrammaTransizione, congelata, nitida, rettangolo, sopra, piene, bordoDestro, velo,
                ) {
                    {
                        val avanzamento = zoom.value
                        // The zoom is used only while entry runs, not during exit, and only when
                        // the layer has width, because the next line divides by size.width.
                        if (nitida && rettangolo != null && ingressoInCorso.value && !uscendo.value && size.width > 0f) {
                            // Il fondale si allarga dal riquadro del rigo a tutta la pagina
                            val scalaIniziale = rettangolo.width / size.width
                            // For example, a 300 px rectangle in a 1200 px layer gives
                            // scalaIniziale 0.25. At progress 0.5 the scale is 0.25 + 0.75 × 0.5 =
                            // 0.625, and at 1 it is full size.
                            val scala = scalaIniziale + (1f - scalaIniziale) * avanzamento
                            // The top-left pivot keeps the scaled layer's corner exactly where the
                            // translation places it.
                            transformOrigin = TransformOrigin(0f, 0f)
                            scaleX = scala
                            scaleY = scala
                            // The offset moves linearly from the rectangle's corner to zero, so a
                            // left of 80 px becomes 40 px at progress 0.5.
                            translationX = rettangolo.left * (1f - avanzamento)
                            translationY = rettangolo.top * (1f - avanzamento)
                        } else {
                            // Outside the zoom, the backdrop follows the entry origin horizontally
                            // and fades with velo.
                            translationX = origine.value.x
                            // bordoDestro is the width plus origineX, so with a width of 1920 px
                            // and origineX of -1920 it is 0 and the backdrop is fully hidden.
                            alpha = if (bordoDestro > 0f) velo.value else 0f
                        }
                    }
                },
            )
            .testTag("scheda-backdrop-" + fonte.name.lowercase())
            .semantics(
                properties = remember<SemanticsPropertyReceiver.() -> Unit>(sopra, zoom) {
                    {
                        // This reports "aperta" once zoom reaches 1 and "in-apertura" before that.
                        stateDescription = if (sopra == null && zoom.value >= 1f) "aperta" else "in-apertura"
                    }
                },
            )
        Box(modificatore) {
            // When immagineRigo changes, the old and new backdrops blend over 250 ms instead of
            // switching at once.
            Crossfade(
                targetState = immagineRigo,
                animationSpec = tween(250),
                label = "fondale-scheda",
            ) { immagine ->
                ColonnaBackdrop(
                    immagine = immagine,
                    sopra = sopra,
                    ultimoFotogramma = ultimoFotogramma,
                    titolo = titolo,
                    fotogrammaTransizione = fotogrammaTransizione,
                    fermaImmagine = fermaImmagine,
                    touch = touch,
                )
            }
            // The gradient box fills the backdrop and draws over it. Its alpha follows zoom
            // clamped to 0..1, so any overshoot cannot push it past full strength.
            Box(
                Modifier
                    .fillMaxSize()
                    .testTag(if (sopra != null && piene) "scheda-sopra-sfumatura-hero" else "scheda-sfumature")
                    .drawBehind(
                        remember<DrawScope.() -> Unit>(sopra, zoom, piene) {
                            {
                                // Sfuma il fondale verso il nero, più denso a schermo pieno
                                drawRect(
                                    Brush.verticalGradient(
                                        listOf(Color.Transparent, Color.Black.copy(alpha = if (piene) 0.78f else 0.86f)),
                                    ),
                                    alpha = zoom.value.coerceIn(0f, 1f),
                                )
                            }
                        },
                    ),
            )
        }
    }
    val density = LocalDensity.current
    val margine = 40.tv
    val altezza = 110.tv + margine
    // The drawer height in pixels is 20.tv plus altezza, where altezza is 110.tv plus the 40.tv
    // margin.
    val altezzaTendinaPx = with(density) { (20.tv + altezza).toPx() }
    if (pannelloVisibile.value) {
        // The lambda is remembered once without keys, but it reads primaRigaCorrelatiPx.value on
        // every call, so it always returns the current value.
        val primaRiga = remember { { primaRigaCorrelatiPx.value } }
        TendinaScheda(salitaStato, qualeStato, tendinaStato, conEpisodi, piene, altezzaTendinaPx, primaRiga)
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer(
                remember<GraphicsLayerScope.() -> Unit>(sopra, testi, velo) {
                    {
                        // With no sheet above, content opacity multiplies both fades, for example
                        // velo 0.5 × testi 0.8 = 0.4. With a sheet above, only testi applies.
                        alpha = if (sopra == null) velo.value * testi.value else testi.value
                    }
                },
            ),
    ) {
        ContenutoSchedaModerno(
            salitaStato = salitaStato,
            chiaviStagioni = chiaviStagioni,
            scelti = scelti,
            app = app,
            titolo = titolo,
            serie = serie,
            touch = touch,
            scheda = scheda,
            info = info,
            datiTagliati = datiTagliati,
            trama = trama,
            castRiga = castRiga,
            pillole = pillole,
            stato = stato,
            pannello = pannello,
            pillolaSerie = pillolaSerie,
            ripresaFilm = ripresaFilm,
            nomiVersioni = nomiVersioni,
            versioneInUso = versioneInUso,
            esegui = esegui,
            qualeStato = qualeStato,
            pannelloVisibile = pannelloVisibile,
            piene = piene,
            conEpisodi = conEpisodi,
            stagioni = stagioni,
            conScarica = conScarica,
            sopra = sopra,
            scelte = scelte,
            scope = scope,
            azioneQualita = azioneQualita,
            nomeGenere = nomeGenere,
            primaRigaCorrelatiPx = primaRigaCorrelatiPx,
        )
    }
    // A negative versioneFuoco keeps the modal closed.
    if (stato.versioneFuoco >= 0) {
        // One modal serves two lists. Quality starts with index 0 marked, while versions start
        // with the version in use.
        val qualita = stato.modale == SchedaModernoStato.Modale.QUALITA
        ModaleScelta(
            if (qualita) nomiQualita else nomiVersioni,
            if (qualita) 0 else versioneInUso,
            stato.versioneFuoco,
            if (qualita) "scheda-qualita" else "scheda-versioni",
            remember(stato) { { stato.chiudiVersioni() } },
            remember(stato, esegui) {
                { indice: Int ->
                    stato.scegli(indice)
                    // esegui is set only after stato.scegli has recorded the index, so code
                    // watching esegui sees the new choice.
                    esegui.value = true
                }
            },
        )
    }
    if (sopra == null) {
        // The focused entry exists only while focus is in the menu zone. getOrNull returns null
        // for an out-of-range voceMenu instead of throwing.
        val voceFuoco = if (stato.zona == SchedaModernoStato.Zona.MENU) vociMenu.getOrNull(stato.voceMenu) else null
        val menuAperto = stato.zona == SchedaModernoStato.Zona.MENU
        // The item callback forwards the chosen entry to app.apriVoce together with sopra, which
        // is always null inside this branch.
        MenuLaterale(
            app,
            vociMenu,
            voceOrigine,
            voceFuoco,
            menuAperto,
            profilo.avatar,
            profilo.nome,
            false,
            remember(app, sopra) { { voce: HomeStato.Voce -> app.apriVoce(voce, sopra) } },
        )
    }
}
