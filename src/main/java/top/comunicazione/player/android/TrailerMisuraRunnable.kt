/*
 * Runs on the UI thread, where TrailerJsBridge.misura posts it. It forwards the page's numbers to
 * misuraTrailer as sizes like "1280x720", and the label gets the "pagina: " prefix.
 */
package top.comunicazione.player.android

import android.webkit.WebView

/** Inoltra le misure riportate dalla pagina del trailer. */
class TrailerMisuraRunnable(
    private val app: Applicazione, private val webView: WebView, private val quando: String,
    private val viewportW: Int, private val viewportH: Int, private val iframeW: Int, private val iframeH: Int,
    private val visibilita: String, private val statoPlayer: Int
) : Runnable {
    override fun run() = misuraTrailer(
        app, webView, "pagina: $quando",
        mapOf("viewport" to "${viewportW}x$viewportH", "iframe" to "${iframeW}x$iframeH", "visibilita" to visibilita, "statoPlayer" to statoPlayer)
    )
}
