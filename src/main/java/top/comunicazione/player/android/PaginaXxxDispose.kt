package top.comunicazione.player.android

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import top.comunicazione.player.core.LiveStato

// All'uscita: rilascia il riproduttore e chiude anteprima e schermo intero della live.
fun DisposableEffectScope.rilascioLive(r: Riproduttore, live: LiveStato, app: Applicazione): DisposableEffectResult =
    onDispose {
        // The player is released before the preview, full screen and open stream are cleared.
        r.rilascia()
        live.inAnteprima = null
        app.liveSchermoIntero = false
        app.flussoLiveAperto = null
    }

// Toglie il gestore dei tasti solo se è ancora quello registrato; senza barra lo toglie dall'activity.
fun DisposableEffectScope.rilascioTastiSquadra(sopra: SquadraSopra?, gestore: Any, activity: MainActivity): DisposableEffectResult =
    onDispose {
        if (sopra != null) {
            val tasti = sopra.tasti
            // Identity check: if another handler has since replaced this one, it stays.
            if (tasti.value === gestore) {
                @Suppress("UNCHECKED_CAST")
                (tasti as MutableState<Any?>).value = null
            }
        } else {
            // Here suTasto is cleared whatever handler it holds.
            activity.suTasto = null
        }
    }

// Chiude la pagina web: stacca i tasti, segna la chiusura e distrugge la WebView.
fun DisposableEffectScope.rilascioWeb(activity: MainActivity, chiuso: AtomicBoolean, webView: MutableState<WebView?>): DisposableEffectResult =
    onDispose {
        activity.suTasto = null
        // Marked closed before destroy, so code checking chiuso stops using the view.
        chiuso.set(true)
        val vista = webView.value
        if (vista != null) {
            // Loading about:blank first stops the current page before the view is destroyed.
            vista.loadUrl("about:blank")
            vista.destroy()
        }
        webView.value = null
    }

// Come per la squadra, ma per la barra delle schede.
internal fun DisposableEffectScope.rilascioTastiScheda(sopra: SchedaSopra?, gestore: Any, activity: MainActivity): DisposableEffectResult =
    onDispose {
        if (sopra != null) {
            val tasti = sopra.tasti
            if (tasti.value === gestore) {
                tasti.value = null
            }
        } else {
            activity.suTasto = null
        }
    }
