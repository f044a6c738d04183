package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.Bordo
import top.comunicazione.player.core.PassiAVideo

// Il fuoco col telecomando: evidenza, zoom, anelli e liste che seguono la voce a fuoco.

/** All'avvio della pagina da' il fuoco a [requester] (solo col telecomando), poi esegue [poi]. */
@Composable
fun FuocoIniziale(requester: FocusRequester, poi: suspend () -> Unit = FuocoInizialeSuspendLambda()) {
    val touch = LocalTouch.current
    LaunchedEffect(Unit) { fuocoIniziale(touch, requester, poi) }
}

/**
 * Mentre la lista ha l'[evidenza] ed e' [attivo] (ha voci), la scorre quanto basta a tenere in
 * vista la voce che [onPrimo] indica. Quando cambia [chiave] (non alla prima volta) esegue [onSecondo].
 */
@Composable
fun SeguiIlFuoco(
    lista: LazyListState,
    evidenza: Boolean,
    attivo: Boolean,
    onPrimo: () -> Int,
    chiave: Any? = null,
    onSecondo: () -> Unit = {},
) {
    LaunchedEffect(lista, evidenza, attivo) {
        if (evidenza && attivo) snapshotFlow { onPrimo() }.collect { scorriAllaVoce(lista, it, lista.layoutInfo.totalItemsCount) }
    }
    val prima = remember { arrayOf(chiave) }
    LaunchedEffect(chiave) {
        if (prima[0] != chiave) {
            prima[0] = chiave
            onSecondo()
        }
    }
}

/** Porta in vista la voce [indice] di una lista di [totale] voci; fuori dall'elenco non fa nulla. */
suspend fun scorriAllaVoce(lista: LazyListState, indice: Int, totale: Int) {
    if (indice in 0 until totale) scrollAlFuoco(lista, mutableIntStateOf(indice))
}

/** Ingrandisce di [scala] l'elemento a fuoco. */
@Composable
fun Modifier.zoomFuoco(scala: Float, fuoco: Boolean): Modifier {
    val s by animateFloatAsState(if (fuoco) scala else 1f, label = "zoomFuoco")
    return graphicsLayer { scaleX = s; scaleY = s }
}

@Composable
fun zoomFuoco(scala: Float, modifier: Modifier, fuoco: Boolean): Modifier = modifier.zoomFuoco(scala, fuoco)

/** Porta sopra i vicini l'elemento a fuoco, senza rimisurarlo. */
fun Modifier.zIndexDelFuoco(z: Float): Modifier = this then ZIndexFuocoElemento(z)

/** Bordo dell'evidenza, solo quando [fuoco]. */
fun Modifier.bordoFuoco(fuoco: Boolean, larghezza: Dp, colore: Color, forma: Shape): Modifier =
    if (fuoco) border(larghezza, colore, forma) else this

/** Anello dell'evidenza disegnato fuori dai bordi dell'elemento, solo quando [acceso]. */
@Composable
fun Modifier.anelloFuori(bordo: Bordo, raggio: Int, acceso: Boolean): Modifier {
    if (!acceso) return this
    val densita = LocalDensity.current
    val spessore = with(densita) { bordo.spessore.tv.toPx() }
    val r = with(densita) { raggio.tv.toPx() }
    return drawBehind {
        drawRoundRect(
            Color(bordo.colore),
            Offset(-spessore / 2, -spessore / 2),
            Size(size.width + spessore, size.height + spessore),
            CornerRadius(r + spessore / 2),
            style = Stroke(spessore),
        )
    }
}

/**
 * Una freccia del telecomando: un [passo]. Tenendo premuto, finche' lo schermo non ha disegnato
 * il passo precedente, si fa il [salto] (lo stesso movimento senza attendere il disegno).
 */
fun freccia(passi: PassiAVideo, evento: KeyEvent, passo: () -> Unit, salto: () -> Unit) {
    passi.ultimoRipetuto = evento.repeatCount > 0
    passi.ultimoMs = passi.orologio() as Long
    PassiAVideo.ultimoPassoMs = passi.ultimoMs
    if (passi.ultimoRipetuto && passi.chiesti > passi.disegnati) salto() else passo()
    passi.chiesti++
}

/** Segna in [stato] i passi chiesti che lo schermo ha gia' disegnato. */
@Composable
fun SegnoPassi(stato: PassiAVideo) {
    Layout({}) { _, _ ->
        val chiesti = stato.chiesti
        layout(0, 0) { if (chiesti > stato.disegnati) stato.disegnati = chiesti }
    }
}

/** Titolo grande della pagina. */
@Composable
fun Titolo(testo: String, modifier: Modifier = Modifier) = T(testo, 48, Color.White, 700, modifier, 2, TextOverflow.Ellipsis)

/**
 * Cast di un lambda composable con argomenti: `as` ne controlla l'arità e la sbaglia (il lambda
 * della composizione risponde come Function2), così la conversione passa senza quel controllo.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any?.composabile(): T = this as T
