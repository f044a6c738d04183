package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.IntSize

/**
 * Contenuto del backdrop dentro un BoxWithConstraints.
 *
 * Il contenitore è dimensionato sul rapporto d'aspetto dell'immagine (16:9 se manca o non è valido):
 * - `riempi=true`: larghezza = altezzaMax * rapporto, mai sotto la larghezza disponibile; altezza piena; centrato;
 * - `riempi=false`: larghezza = altezzaMax * rapporto, mai sopra la larghezza disponibile; altezza = larghezza disponibile / rapporto,
 *   al massimo altezzaMax; allineato in alto a destra.
 *
 * - `bitmap`: l'immagine da mostrare (null = si mostra il ripiego se il caricamento è fallito);
 * - `ripiego`: risorsa drawable da mostrare a caricamento fallito (0 = nessuna, fondo trasparente);
 * - `suDisegno`: disegno aggiuntivo sopra il contenuto, con la posizione del contenitore salvata in `coordinate`;
 * - `soloAVideo`: passato a [quandoAVideo];
 * - `sfumatura`: sovrappone una sfumatura orizzontale dal colore di fondo al trasparente.
 */
@Composable
internal fun BoxWithConstraintsScope.BackdropContenuto(
    riempi: Boolean,
    ripiego: Int,
    tag: String,
    bitmap: Bitmap?,
    url: String,
    suDisegno: (DrawScope.(Bitmap?, Animatable<Float, AnimationVector1D>, MutableState<Boolean>) -> Unit)?,
    apparsa: Animatable<Float, AnimationVector1D>,
    fallita: MutableState<Boolean>,
    soloAVideo: Boolean,
    sfumatura: Boolean,
    coordinate: MutableState<Rect?>,
    cella: MutableState<IntSize>,
    piazzata: MutableState<Boolean>,
    alt: String,
    ferma: Boolean,
    fotogramma: FotogrammaRigo?,
) {
    val densita = LocalDensity.current
    val _aspetto = 16f / 9f
    val wParam = bitmap?.width ?: 0
    val hParam = bitmap?.height ?: 0
    val reali = wParam > 0 && hParam > 0
    // A zero or missing width or height falls back to 16:9 and avoids dividing by zero; a
    // 1920x1080 bitmap gives 1.78.
    val rapporto = if (reali) wParam.toFloat() / hParam else _aspetto
    val altezzaMax = densita.run { maxHeight.toPx() }
    val larghezzaSchermo = densita.run { maxWidth.toPx() }
    val larghezzaPx = altezzaMax * rapporto
    // Filling takes the larger width so the image covers the screen and overflows both sides;
    // otherwise the smaller one. With altezzaMax 1000 px, ratio 1.78 and screen 1080 px: 1778 px
    // versus 1080 px.
    val larghezzaReclamata = if (riempi) if (larghezzaPx >= larghezzaSchermo) larghezzaPx else larghezzaSchermo else if (larghezzaPx <= larghezzaSchermo) larghezzaPx else larghezzaSchermo
    val altezzaFallback = larghezzaSchermo / rapporto
    // Without filling, the height follows the screen width (1080 / 1.78 ≈ 607 px), but never more
    // than altezzaMax.
    val pianoAltezza = if (riempi) altezzaMax else (if (altezzaFallback > altezzaMax) altezzaMax else altezzaFallback)
    val contenitoreLarghezza = larghezzaReclamata
    var keepModifier = Modifier.align(if (riempi) Alignment.Center else Alignment.TopEnd)
        .width(densita.run { contenitoreLarghezza.toDp() })
        .then(if (riempi) Modifier.fillMaxHeight() else Modifier.height(densita.run { pianoAltezza.toDp() }))
    // The dark background appears only when a fallback resource exists.
    keepModifier = keepModifier.background(if (ripiego == 0) Color.Transparent else Color(0xFF1F2430), RectangleShape)
    keepModifier = keepModifier.testTag(tag)
    // The url is exposed as state only while an image is shown.
    keepModifier = keepModifier.semantics { stateDescription = if (bitmap != null) url else "" }
    // Posizione e disegno aggiuntivo solo se c'è un disegno da fare.
    val mPosizione = if (suDisegno != null) {
        Modifier
            .onGloballyPositioned { coordinate.value = it.boundsInWindow() }
            .drawWithContent {
                // The content is drawn first, so the extra drawing lands on top of the image.
                drawContent()
                suDisegno.invoke(this, bitmap, apparsa, fallita)
            }
    } else {
        Modifier
    }
    val gated = keepModifier.then(mPosizione).onSizeChanged { cella.value = it }.quandoAVideo(soloAVideo) { piazzata.value = true }
    Box(modifier = gated, contentAlignment = Alignment.TopStart) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = alt,
                modifier = Modifier.fillMaxSize().graphicsLayer { alpha = apparsa.value },
                contentScale = ContentScale.FillBounds,
            )
        } else {
            // Nessuna immagine: il ripiego compare solo se il caricamento è fallito.
            val rotto = if (ferma) fotogramma?.fallita == true else fallita.value
            if (rotto && ripiego != 0) {
                Image(
                    painter = painterResource(ripiego),
                    contentDescription = alt,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                )
            }
        }
    }
    // Sfumatura orizzontale: colore di fondo fino al bordo sinistro del contenitore, poi trasparente entro il 45% della sua larghezza.
    if (sfumatura && (bitmap != null || ripiego != 0)) {
        val wd = larghezzaSchermo
        val zeroW = wd <= 0f
        // The gradient fills the whole box, so leftN is the share of screen width left of the
        // right-aligned container; negative values when filling clamp to 0. Zero width skips the
        // division.
        val leftN = if (zeroW) 0f else ((wd - larghezzaReclamata) / wd).coerceIn(0f, 1f)
        // Clamping keeps the stops in order. A 1080 px screen with an 800 px container gives leftN
        // ≈ 0.26 and sid ≈ 0.59.
        val sid = if (zeroW) 1f else ((larghezzaReclamata * 0.45f) / wd + leftN).coerceIn(leftN, 1f)
        val d0 = Moderno.fondo
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to d0,
                        leftN to d0,
                        sid to Color.Transparent,
                    ),
                )
                .testTag("hero-sfumatura"),
        )
    }
}
