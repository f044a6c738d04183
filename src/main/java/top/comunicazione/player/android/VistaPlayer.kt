/*
 * Builds the player screen: a black full-size surface that sends every tap to suTocco and draws
 * the content VistaPlayerBoxContent assembles from the player, its dash state, the OSD, focus and
 * the text fields. The same file supplies the pieces that content can use: the bare video with its
 * subtitle overlay, the VOD seek strip, round OSD buttons, the favourite heart, the privacy row
 * and the accessibility descriptions. The seek strip re-reads the player position whenever its
 * tick state changes. Focus rings appear only when the screen is not in touch mode.
 */
package top.comunicazione.player.android

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Osd

/**
 * Lo schermo del player: il video e, sopra, l'OSD che [osd] descrive. [dopo] sono righe in più
 * sotto la descrizione; [vod] mostra la striscia del tempo; [suTocco] riceve il tocco sul video.
 */
@Composable
fun VistaPlayer(
    riproduttore: Riproduttore,
    osd: Osd,
    osdVisibile: Boolean,
    fuoco: Osd.Pulsante,
    titolo: String,
    sottotitolo: String,
    descrizione: String,
    dopo: List<String>,
    vod: Boolean,
    suTocco: () -> Unit,
    suPulsante: (Osd.Pulsante) -> Unit,
    cuorePieno: Boolean = false,
) {
    val scala = LocalScala.current
    val touch = LocalTouch.current
    // Pixel per unità tv: PlayStop sposta la riga centrale di questa misura.
    val bloccoPx = remember { mutableStateOf(1f) }
    // Reassigned on every composition so the remembered holder handed to the content always
    // carries the current value; with density 2.0 and scala 1.5 one unit is 3 pixels.
    bloccoPx.value = LocalDensity.current.density * scala
    // The privacy callback taps the PRIVACY button with the current wall-clock time, and screens
    // narrower than 600 dp count as compact, so a 411 dp phone is compact and a 960 dp tablet is
    // not.
    val contenuto = VistaPlayerBoxContent(
        scala, riproduttore, riproduttore.app, riproduttore.stato.dash, osdVisibile, touch, osd.conPrivacy(), fuoco,
        { osd.toccaPulsante(Osd.Pulsante.PRIVACY, System.currentTimeMillis()) }, osd.privacyInCorso(), osd, vod, 0,
        sottotitolo, LocalConfiguration.current.screenWidthDp < 600, 0f, cuorePieno, suPulsante, bloccoPx,
        titolo, descrizione, dopo,
    )
    // The content's Content runs with this box's constraints scope as receiver, which functions
    // like RigaPrivacyTradizionale need; the click passes null indication, so tapping the video
    // shows no ripple.
    BoxWithConstraints(
        Modifier.fillMaxSize().background(Color.Black)
            .clickable(remember { MutableInteractionSource() }, null) { suTocco() },
    ) { with(contenuto) { Content() } }
}

/** Il solo video di [riproduttore], con i sottotitoli. */
@Composable
fun VistaVideo(riproduttore: Riproduttore, modifier: Modifier) {
    Box(modifier) {
        // The factory builds the FrameLayout once, and update runs again on later recompositions
        // against that same view.
        AndroidView(
            factory = { PlayerKtExternalSyntheticLambda2(riproduttore, 2).invoke(it) as FrameLayout },
            modifier = Modifier.fillMaxSize(),
            update = { PlayerKtExternalSyntheticLambda2(riproduttore, 1).invoke(it) },
        )
        val testo = riproduttore.stato.testoSottotitoli
        // The subtitle box is composed only while there is text, 60 units above the bottom on a
        // translucent black background.
        if (testo.isNotEmpty()) {
            Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 60.tv).background(Color(0x99000000), forma(8))) {
                T(testo, 30, modifier = Modifier.padding(horizontal = 16.tv, vertical = 6.tv))
            }
        }
    }
}

/** La striscia del tempo nel VOD: tocco e trascinamento spostano; [spostamentoMs] è il salto in coda. */
@Composable
fun StrisciaSeek(riproduttore: Riproduttore, modifier: Modifier, inFocus: Boolean, spostamentoMs: Long, compatto: Boolean, scala: Float) {
    // The strip redraws whenever this counter changes, because the read further down subscribes
    // the composition to it.
    val tick = remember { mutableStateOf(0) }
    LaunchedEffect(Unit) { tickLoop(tick) }
    // Held at 1 pixel or more, even when the measured width is 0.
    val larghezza = remember { mutableStateOf(1f) }
    // Read only to subscribe to the tick, so each change re-reads the player position below.
    tick.value
    val (pos, dur) = riproduttore.posizione()
    // The shown time is the current position plus the pending jump, kept within 0 and the
    // duration: position 50 000 with jump −60 000 shows 0, and position 100 000 with jump +30 000
    // in a 120 000 ms video shows 120 000. A negative duration clamps to 0.
    val dove = (pos + spostamentoMs).coerceIn(0L, maxOf(dur, 0L))
    Row(modifier.padding(horizontal = if (compatto) 20.tv else 40.tv), verticalAlignment = Alignment.CenterVertically) {
        Tempo(tempo(dove), scala)
        // Both gesture handlers are keyed on the duration, so they restart with the new value
        // whenever it changes.
        Box(
            Modifier.weight(1f).padding(horizontal = 20.tv).height((6 * scala).tv)
                .onSizeChanged { larghezza.value = maxOf(1f, it.width.toFloat()) }
                .pointerInput(dur) { tapStrisciaSeek(this, dur, riproduttore, larghezza, tick) }
                .pointerInput(dur) { dragStrisciaSeek(this, dur, riproduttore, larghezza, tick) }
                .background(Color(0x55FFFFFF), forma(3))
                .then(if (inFocus) Modifier.border(2.tv, Colori.oro, forma(3)) else Modifier),
        ) {
            // The gold fill covers dove/dur of the bar, so 30 000 of 120 000 ms fills a quarter;
            // with no duration the fill stays empty instead of dividing by zero.
            Box(Modifier.fillMaxWidth(if (dur > 0) dove.toFloat() / dur else 0f).fillMaxHeight().background(Colori.oro, forma(3)))
        }
        Tempo(tempo(dur), scala)
    }
}

/** Ore, minuti e secondi di [ms]: "1:02:03" o "2:03". */
private fun tempo(ms: Long): String {
    // Milliseconds are truncated to whole seconds, so 1 999 ms shows as 0:01.
    val s = ms / 1000
    // 3 723 000 ms gives 3 723 s and "1:02:03"; under an hour minutes are not wrapped, so 3 599 s
    // gives "59:59" and 123 000 ms gives "2:03".
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/**
 * The text size is 24 times the scale, truncated, so a scale of 1.25 gives 30.
 */
@Composable
fun Tempo(testo: String, misura: Float) = T(testo, (24 * misura).toInt())

/** Un pulsante tondo dell'OSD con l'etichetta sotto. */
@Composable
fun PulsanteOsd(icona: String, etichetta: String, inFocus: Boolean, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The 42 passed to the ring is half the 84-unit circle, so the focus ring follows the
        // round button.
        Box(Modifier.size(84.tv).anelloFuori(Tema.osd.fuoco, 42, inFocus).background(Color(0x99000000), CircleShape),
            contentAlignment = Alignment.Center) { Icona(icona, 34) }
        // An empty label leaves only the circle, with no gap beneath it.
        if (etichetta.isNotEmpty()) T(etichetta, 22, modifier = Modifier.padding(top = 8.tv))
    }
}

/** Il cuore dei preferiti nell'OSD. */
@Composable
fun CuoreOsd(pieno: Boolean, inFocus: Boolean, modifier: Modifier) =
    PulsanteOsd(if (pieno) "\uf004" else "\uf08a", "Preferito", inFocus, modifier.semantics { PlayerLambda13(0, pieno).invoke(this) })

/** La riga della privacy nello stile tradizionale, in alto a destra. */
@Composable
fun BoxWithConstraintsScope.RigaPrivacyTradizionale(inUso: Boolean, touch: Boolean, conPrivacy: Boolean, fuoco: Osd.Pulsante, suTocco: () -> Unit) {
    // Focus is shown only with a remote or keyboard; in touch mode the ring never appears.
    val inFocus = !touch && fuoco == Osd.Pulsante.PRIVACY
    // A tap calls suTocco only while conPrivacy is true, and the row's semantics are built from
    // the in-use and focus flags.
    Row(
        Modifier.align(Alignment.TopEnd).padding(top = 30.tv, end = 40.tv)
            .semantics { PlayerKtExternalSyntheticLambda16(inUso, inFocus).invoke(this as SemanticsConfiguration) }
            .background(Color(0x99000000), forma(12)).anelloFuori(Tema.osd.fuoco, 12, inFocus)
            .clickable(remember { MutableInteractionSource() }, null, enabled = conPrivacy) { suTocco() }
            .padding(horizontal = 20.tv, vertical = 10.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Gold icon and "Privacy attiva" when in use, white and "Privacy spenta" otherwise.
        Icona("\uf3ed", 26, colore = if (inUso) Colori.oro else Color.White)
        T(if (inUso) "Privacy attiva" else "Privacy spenta", 24, modifier = Modifier.padding(start = 10.tv))
    }
}

/** La descrizione di un pulsante dell'OSD per chi usa un lettore dello schermo. */
fun descrizioneOsd(p: Osd.Pulsante, touch: Boolean, fuoco: Osd.Pulsante): String =
    p.name.lowercase().replace('_', ' ') + if (!touch && fuoco == p) ", selezionato" else ""

/**
 * Custom semantics keys: one carries a free description string, the other carries only Unit, so
 * its presence alone is the marker.
 */
private val DescrizioneLibera = SemanticsPropertyKey<String>("DescrizioneLibera")
var SemanticsPropertyReceiver.descrizioneLibera by DescrizioneLibera
private val InvisibileAlLettore = SemanticsPropertyKey<Unit>("InvisibileAlLettore")
fun SemanticsPropertyReceiver.invisibileAlLettore() = set(InvisibileAlLettore, Unit)
