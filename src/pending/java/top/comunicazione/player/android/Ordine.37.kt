package top.comunicazione.player.android

import android.view.KeyEvent
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.TastieraStato
import top.comunicazione.player.core.TastieraStato.Modo
import top.comunicazione.player.core.Titolo

// ───── tasti del telecomando sopra la tastiera ─────
@Composable
fun TastiSopra(
    activity: MainActivity,
    allaTastiera: Boolean,
    suOk: (KeyEvent) -> Boolean,
    suKeyUp: () -> Unit,
) {
    // l'effetto resta lo stesso finché non cambiano activity o allaTastiera: le callback si leggono aggiornate
    val suOkAttuale by rememberUpdatedState(suOk)
    val suKeyUpAttuale by rememberUpdatedState(suKeyUp)
    // A change to activity or allaTastiera removes this handler and installs a new one that
    // captures the new allaTastiera.
    DisposableEffect(activity, allaTastiera) {
        val vecchio = activity.telecomandoGlobale
        // While allaTastiera is true every event returns false and passes on untouched.
        activity.telecomandoGlobale = { evento ->
            if (allaTastiera) false
            else if (evento.action != KeyEvent.ACTION_DOWN) {
                // Only the release of ENTER calls suKeyUp; the release of DPAD_CENTER returns
                // false.
                if (evento.action == KeyEvent.ACTION_UP && evento.keyCode == KeyEvent.KEYCODE_ENTER) { suKeyUpAttuale(); true } else false
            } else when (evento.keyCode) {
                // Searches upward from the focused view, or from the decor view when nothing has
                // focus; with no target, listaPlayer is made focusable and focused. The key is
                // consumed either way.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    (activity.currentFocus ?: activity.window.decorView).focusSearch(View.FOCUS_UP)?.requestFocus() ?: activity.listaPlayer?.let { it.isFocusable = true; it.requestFocus() }
                    true
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> suOkAttuale(evento)
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND,
                KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_PROG_BLUE -> suOkAttuale(evento)
                else -> false
            }
        }
        // Restores the handler found at install time, so nested screens must unwind in reverse
        // order or an older handler comes back.
        onDispose { activity.telecomandoGlobale = vecchio }
    }
}

@Composable
fun TastieraInLinea(
    activity: MainActivity,
    iniziale: String,
    testId: String,
    px: Int,
    allaTastiera: Boolean = false,
    titolo: String? = null,
    valoreVisibile: (String) -> String = { it },
    richiediTastiera: (String) -> Unit = {},
    chiudi: () -> Unit,
    suOk: (String) -> Unit,
) {
    var valore by remember { mutableStateOf(iniziale) }
    val stato = remember { TastieraStato(false, if (allaTastiera) Modo.CIFRE else Modo.TESTO) }
    var aperto by remember { mutableStateOf(false) }
    // 0 conferma · 1 annulla
    var fuoco by remember { mutableIntStateOf(0) }

    // telecomando: sulla tastiera si scrive, sui pulsanti si sceglie tra conferma e annulla
    DisposableEffect(Unit) {
        val vecchio = activity.telecomandoGlobale
        // Installed once. aperto, fuoco and valore are state, so each event sees their current
        // values.
        activity.telecomandoGlobale = { evento ->
            if (evento.action != KeyEvent.ACTION_DOWN) false
            else if (aperto) when (evento.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> { fuoco = 0; true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { fuoco = 1; true }
                KeyEvent.KEYCODE_DPAD_UP -> { aperto = false; true }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    if (fuoco == 0) suOk(valore) else chiudi()
                    true
                }
                KeyEvent.KEYCODE_BACK -> { chiudi(); true }
                else -> false
            } else when (evento.keyCode) {
                // Moving down to the buttons always starts on Conferma.
                KeyEvent.KEYCODE_DPAD_DOWN -> { aperto = true; fuoco = 0; true }
                // On an empty value dropLast leaves it empty, and richiediTastiera is still
                // called.
                KeyEvent.KEYCODE_DEL -> { valore = valore.dropLast(1); richiediTastiera(valore); true }
                KeyEvent.KEYCODE_BACK -> { chiudi(); true }
                else -> false
            }
        }
        // Restores the handler found at install time, so nested installs must be disposed in
        // reverse order.
        onDispose { activity.telecomandoGlobale = vecchio }
    }

    val requester = ricordaRequester()
    var offset by remember { mutableStateOf(IntSize.Zero) }
    val scorrimento = with(LocalDensity.current) { 32.tv.toPx() }
    // Runs again when the size, the button focus or the title changes, keeping a 32.tv margin
    // above and below the field.
    LaunchedEffect(offset, aperto, titolo) {
        // porta in vista il campo con un margine sopra e sotto
        requester.bringIntoView(Rect(0f, -scorrimento, offset.width.toFloat(), offset.height + scorrimento))
    }

    Column(Modifier.bringIntoViewRequester(requester).onSizeChanged { offset = it }
        .padding(start = 26.tv, top = 6.tv, bottom = 14.tv).testTag(testId),
           verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (titolo != null) {
            T(titolo, 22, Color(0xFFB3B3B3), 700, Modifier.padding(bottom = 4.tv))
        }
        Row(Modifier.width(620.tv).height(56.tv), verticalAlignment = Alignment.CenterVertically) {
            // il testo mostrato è quello ridotto da valoreVisibile, su una riga sola
            T(valoreVisibile(valore), 40, Color.White, 700, Modifier.testTag("$testId-testo"),
                1, TextOverflow.Ellipsis)
            Box(Modifier.padding(start = 4.tv).width(3.tv).height(44.tv).background(Color.White, RectangleShape))
        }

        Box(Modifier.width(620.tv).height(2.tv).background(Color(0x66FFFFFF), RectangleShape))

        Box(Modifier.padding(top = 16.tv)) {
            // la tastiera è attiva finché il fuoco non passa ai pulsanti
            TastieraNostra(stato, !aperto, if (allaTastiera) 320 else 620) { tasto, _ ->
                // il tasto si aggiunge finché il valore sta entro px caratteri
                if (valore.length < px) {
                    // Keys are accepted only while the value is shorter than px: with px = 4,
                    // "123" takes one more key and "1234" takes none.
                    valore += tasto
                    richiediTastiera(valore)
                }
            }
        }

        Row(Modifier.padding(top = 18.tv), horizontalArrangement = Arrangement.spacedBy(16.tv),
            verticalAlignment = Alignment.Top) {
            PulsanteInLinea("Conferma", "$testId-conferma", aperto && fuoco == 0, true) { suOk(valore) }
            PulsanteInLinea("Annulla", "$testId-annulla", aperto && fuoco == 1) { chiudi() }
        }
    }
}

/** Tendina per scegliere la versione del titolo. */
@Composable
fun TendinaVersioni(applicazione: Applicazione, t: Titolo, chiudi: () -> Unit) {
    val versioni = t.versioni
    val nomi = versioni.map { Rw.nomeVersione(it) }
    // If the current id is not among the versions, indexOfFirst gives -1 and the first entry is
    // preselected.
    val attuale = versioni.indexOfFirst { it.id == t.id }.coerceAtLeast(0)
    Tendina("Scegli la versione", nomi, attuale, chiudi) { i ->
        chiudi()
        // The index matches t.versioni because nomi was built from the same list in the same
        // order.
        applicazione.scegliVersione(t.versioni[i])
    }
}
