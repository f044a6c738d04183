/*
 * Handles two WebView events. When the page finishes loading, it records a measurement. When the
 * renderer process dies after destroy(), which sets distrutta, it only logs. Otherwise it reports
 * the crash details, switches the trailer to RIPIEGO so that seguiStatoTrailer falls back, and
 * sets DownloadUtils.rendererMorto.
 */
package top.comunicazione.player.android

import android.os.Build
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableIntState
import java.util.concurrent.atomic.AtomicBoolean
import top.comunicazione.player.core.DownloadUtils
import top.comunicazione.player.core.Trailer

/**
 * Misura la pagina caricata e gestisce la morte del renderer della WebView.
 */
class TrailerWebViewClient(
    private val app: Applicazione,
    private val webView: WebView,
    private val distrutta: AtomicBoolean,
    private val activity: MainActivity,
    private val stato: Trailer.Stato,
    private val versione: MutableIntState
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) =
        misuraTrailer(app, webView, "pagina caricata", emptyMap())

    /**
     * Returning true in both branches tells WebView the app handled the loss, so the app process
     * is not killed along with the renderer.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean = when {
        distrutta.get() -> {
            // dopo destroy() la morte del renderer è attesa
            Log.i("amytv", "trailer: renderer morto DOPO destroy(): ignorato")
            true
        }
        else -> {
            // didCrash and rendererPriorityAtExit exist only from API 26 (O), so older versions
            // send an empty map.
            misuraTrailer(app, webView,"renderer morto", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mapOf("crash" to (detail?.didCrash() ?: false), "priorita" to (detail?.rendererPriorityAtExit() ?: -1)) else emptyMap())
            // Posted to the UI thread, like the bridge's changes to stato and versione.
            activity.runOnUiThread({ stato.fase = Trailer.Fase.RIPIEGO; versione.intValue += 1 })
            DownloadUtils.rendererMorto = true
            true
        }
    }
}
