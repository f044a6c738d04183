/*
 * On the first layout in which the view has a nonzero width and height, loads an inline HTML page
 * that embeds the YouTube IFrame player for the given id. The page sends the player's ready,
 * state-change and error events back through the K object. The shared flag makes this happen only
 * once.
 */
package top.comunicazione.player.android

import android.view.View
import android.webkit.WebView
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

/**
 * Carica la pagina con il player YouTube (IFrame API) nella WebView al primo layout con dimensioni valide.
 */
class TrailerLayoutListener(
    private val flag: Ref.BooleanRef,
    private val app: Applicazione,
    private val webView: WebView,
    private val id: String
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // The flag lives in a Ref shared with the caller, so later layout changes such as resizes
        // do not reload the page.
        if (!flag.element && view.width > 0 && view.height > 0) {
            // una volta sola
            flag.element = true
            misuraTrailer(app, webView, "primo layout", emptyMap())
            // The API base with a trailing slash is the page's base URL, so the page runs with
            // that origin.
            val origine = "${app.domini.apiBase()}/"
            // l'id finisce dentro il JavaScript: se non ha la forma di un id YouTube si passa vuoto
            val idSicuro = id.takeIf { Pattern.compile("^[A-Za-z0-9_-]{6,}$").matcher(it).matches() } ?: ""
            // onReady calls playVideo and then K.pronto. onStateChange forwards the state code to
            // K.stato and onError forwards it to K.errore. misura sends -1 sizes when there is no
            // iframe and -9 when there is no player. riprendi() is the function that
            // seguiStatoTrailer evaluates.
            webView.loadDataWithBaseURL(origine, """<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<style>html,body{margin:0;padding:0;background:#000;width:100%;height:100%;overflow:hidden}#p{position:absolute;top:0;left:0;width:100%;height:100%}</style></head>
<body><div id="p"></div>
<script src="https://www.youtube.com/iframe_api"></script>
<script>
var player = null;
function onYouTubeIframeAPIReady() {
  player = new YT.Player('p', {
    videoId: '$idSicuro',
    playerVars: { autoplay: 1, controls: 0, rel: 0, playsinline: 1, modestbranding: 1, fs: 0, iv_load_policy: 3, disablekb: 1 },
    events: {
      onReady: function (e) { try { e.target.playVideo(); } catch (x) {} if (window.K) K.pronto(); misura('pronto'); },
      onStateChange: function (e) { if (window.K) K.stato(e.data); misura('stato ' + e.data); },
      onError: function (e) { if (window.K) K.errore(e.data); misura('errore ' + e.data); }
    }
  });
}
// Le misure della pagina (regressione 5 del c26, audio senza video): viewport, iframe del player, visibilita'; l'app le manda alla sonda e a logcat.
function misura(quando) {
  try {
    var f = document.querySelector('iframe'); var r = f ? f.getBoundingClientRect() : null;
    if (window.K) K.misura(quando, window.innerWidth, window.innerHeight, r ? Math.round(r.width) : -1, r ? Math.round(r.height) : -1, document.visibilityState || '', (player && player.getPlayerState) ? player.getPlayerState() : -9);
  } catch (x) {}
}
window.addEventListener('resize', function () { misura('resize'); });
function pausa() { if (player) player.pauseVideo(); }
function riprendi() { if (player) player.playVideo(); }
</script></body></html>""", "text/html", "utf-8", null)
        }
    }
}
