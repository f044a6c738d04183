/*
 * Shows the HTML5 player's fullscreen view in the frame, on top of the WebView, and removes it
 * when the page leaves fullscreen. The shared vistaPiena reference holds the view currently shown,
 * so onHideCustomView removes exactly the view that onShowCustomView added.
 */
package top.comunicazione.player.android

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebView
import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

/**
 * Mostra il video a schermo pieno del player HTML5 nella cornice, sopra la WebView.
 */
class TrailerChromeClient(
    private val app: Applicazione,
    private val webView: WebView,
    private val vistaPiena: Ref.ObjectRef<View?>,
    private val cornice: FrameLayout
) : WebChromeClient() {

    override fun onShowCustomView(vista: View?, callback: CustomViewCallback?) {
        misuraTrailer(app, webView, "customView on", emptyMap())
        // The view is stored even when null, so a later hide then finds nothing to remove.
        vistaPiena.element = vista
        if (vista != null) cornice.addView(vista, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun onHideCustomView() {
        misuraTrailer(app, webView, "customView off", emptyMap())
        vistaPiena.element?.let { cornice.removeView(it) }
        // Cleared so that a repeated hide call removes nothing.
        vistaPiena.element = null
    }
}
