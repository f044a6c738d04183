/*
 * Receives the calls made by the trailer page's JavaScript. WebView runs these methods off the UI
 * thread, so each one posts its work to the UI thread. There the shared Trailer.Stato and the
 * versione counter are changed, and each increment of versione marks a new state for observers.
 */
package top.comunicazione.player.android

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.Trailer

/**
 * Ponte chiamato dal JavaScript della pagina del trailer; ogni chiamata passa sul thread dell'interfaccia.
 */
class TrailerJsBridge(
    private val activity: MainActivity, private val stato: Trailer.Stato, private val app: Applicazione,
    private val versione: MutableIntState, private val webView: WebView
) {
    @JavascriptInterface
    fun stato(evento: Int) = activity.runOnUiThread(TrailerStatoRunnable(stato, evento, app, versione))

    /**
     * Once the phase is ERRORE, TrailerStatoRunnable ignores later player events, and
     * seguiStatoTrailer falls back.
     */
    @JavascriptInterface
    fun errore(codice: Int) = activity.runOnUiThread({ stato.codiceErrore = codice; stato.fase = Trailer.Fase.ERRORE; versione.intValue += 1 })

    /**
     * prontoA starts the 3 s wait after which seguiStatoTrailer moves a still-stopped player to
     * ATTESA_OK.
     */
    @JavascriptInterface
    fun pronto() = activity.runOnUiThread({ stato.fase = Trailer.Fase.PRONTO; stato.prontoA = System.currentTimeMillis(); versione.intValue += 1 })

    @JavascriptInterface
    fun misura(quando: String, viewportW: Int, viewportH: Int, iframeW: Int, iframeH: Int, visibilita: String, statoPlayer: Int) =
        activity.runOnUiThread(TrailerMisuraRunnable(app, webView, quando, viewportW, viewportH, iframeW, iframeH, visibilita, statoPlayer))
}
