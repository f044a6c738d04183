/*
 * Holds four unrelated callbacks in one function object picked by an integer tag. Each constructor
 * stores its arguments in the untyped slots f0..f6, often in a different order from its
 * parameters. invoke casts the slots back according to the tag. Tag 0 checks an entered PIN, tag 1
 * builds a view hosting a trailer WebView, tag 2 fills a lazy list with episodes, and tag 3
 * rewrites one download in a list. Reading a slot under the wrong tag fails with a cast error only
 * when invoke runs.
 */
package top.comunicazione.player.android

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.SessioneXxx
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Trailer

internal class OsdWidgetsLambda0 private constructor(
    private val classId: Int,
    private val f0: Any?,
    private val f1: Any?,
    private val f2: Any?,
    private val f3: Any?,
    private val f4: Any?,
    private val f5: Any?,
    private val f6: Any?,
) : (Any?) -> Any?{

    /**
     * Tag 2 puts the episode list in f2, the app in f0 and the two episode callbacks in f1 and f6.
     */
    constructor(
        p0: List<Episodio>,
        p1: () -> Unit,
        p2: String?,
        p3: Applicazione,
        p4: Titolo,
        p5: (Episodio) -> Unit,
        p6: (Episodio) -> Unit,
    ) : this(2, p3, p5, p0, p1, p2, p4, p6)


    constructor(
        p0: Applicazione,
        p1: AtomicBoolean,
        p2: MainActivity,
        p3: Trailer.Stato,
        p4: MutableIntState,
        p5: MutableState<Any?>,
        p6: String?,
    ) : this(1, p0, p1, p2, p3, p6, p5, p4)


    constructor(
        p0: Applicazione,
        p1: (Boolean) -> Unit,
        p2: SessioneXxx,
        p3: Profilo,
        p4: String,
        p5: MutableState<String?>,
        p6: MutableIntState,
    ) : this(0, p0, p1, p2, p3, p4, p5, p6)


    /**
     * Tag 3 swaps p1 and p2 into f2 and f1, and p3 and p4 into f4 and f3, and invoke reads them
     * back in that swapped order.
     */
    constructor(
        p0: Scaricato,
        p1: Ref.ObjectRef<Scaricato?>,
        p2: (Scaricato) -> Scaricato,
        p3: String,
        p4: String,
        p5: String?,
        p6: Ref.ObjectRef<Scaricato?>,
    ) : this(3, p0, p2, p1, p4, p3, p5, p6)


    override fun invoke(p0: Any?): Any? {
        return when (classId) {
            0 -> {
                val pin = p0 as String?
                val app = f0 as Applicazione
                val onEsito = f1 as (Boolean) -> Unit
                if (pin == null) {
                    app.azione("xxx", "pin annullato")
                    onEsito(false)
                } else {
                    val s = f2 as SessioneXxx
                    val profilo = f3 as Profilo
                    // A profile without a PIN gives an empty list to prova. The branches treat
                    // ordinal 0 as accepted, 1 as wrong and 2 as locked out.
                    when (s.tentativi.prova(pin, listOfNotNull(profilo.pin)).ordinal) {
                        0 -> {
                            // Adds the pair of f4 and the profile's n to the session's sbloccati
                            // before reporting success.
                            s.sbloccati.add(Pair(f4 as String, profilo.n))
                            app.azione("xxx", "pin giusto")
                            onEsito(true)
                        }

                        1 -> {
                            // The counter goes up together with the message, so repeating the same
                            // message text still changes state.
                            app.azione("xxx", "pin errato")
                            (f5 as MutableState<String?>).value = "PIN errato: riprova"; (f6 as MutableIntState).intValue += 1
                        }

                        // The wait is rounded up to whole seconds: 1500 ms gives (1500 + 999) /
                        // 1000 = 2, and 0 ms gives 0.
                        2 -> {
                            (f5 as MutableState<String?>).value =
                                "Troppi tentativi: riprova fra {s} secondi".replace(
                                    "{s}",
                                    ((s.tentativi.attesaMs() + 999) / 1000).toString()
                                ); (f6 as MutableIntState).intValue += 1
                        }

                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                Unit
            }

            1 -> {
                val ctx = p0 as Context
                // The factory returns the container rather than the WebView, and the WebView fills
                // the container.
                val container = FrameLayout(ctx)
                val wv = WebView(ctx).apply { settings.javaScriptEnabled = true; settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false  // autoplay senza gesto
                    settings.loadWithOverviewMode = true; settings.useWideViewPort = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    setBackgroundColor(android.graphics.Color.BLACK)
                }
                // Starts empty and is shared with the chrome client along with the WebView and the
                // container.
                val customView = Ref.ObjectRef<View?>()
                wv.webChromeClient = TrailerChromeClient(f0 as Applicazione, wv, customView, container)
                wv.webViewClient = TrailerWebViewClient(f0, wv, f1 as AtomicBoolean, f2 as MainActivity, f3 as Trailer.Stato, f6 as MutableIntState)
                // Pages in this WebView reach the bridge as the JavaScript object K. The WebView
                // is then published through f5, so code outside this factory can reach it.
                wv.addJavascriptInterface(TrailerJsBridge(f2 as MainActivity, f3 as Trailer.Stato, f0, f6, wv), "K")
                (f5 as MutableState<Any?>).value = wv
                container.addView(wv, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // A fresh flag for each created view, handed to the layout listener with the
                // WebView and f4.
                val avviato = Ref.BooleanRef()
                wv.addOnLayoutChangeListener(TrailerLayoutListener(avviato, f0, wv, f4 as String))
                container
            }

            2 -> {
                val lis = p0 as LazyListScope
                // The header key must differ from every episode id, because a lazy list rejects
                // duplicate keys.
                lis.item(key = "stagione", content = { ListaEpisodiContenuto(f3 as () -> Unit, 0, f4 as String?)(this) })
                val ep = f2 as List<Episodio>
                // Rows are keyed by episode id, so two episodes sharing an id make the list throw.
                // Each row receives its index into ep.
                lis.items(ep.size, key = { ep[it].id }, contentType = { null },
                    itemContent = { EpisodioRiga(ep, f0 as Applicazione, f5 as Titolo, f1 as (Episodio) -> Unit, f6 as (Episodio) -> Unit).invoke(this, it) })
                Unit
            }

            else -> {
                // Only entries with the same id and profilo as f0 are rewritten, and all others
                // pass through unchanged.
                val corrente = f0 as Scaricato
                (p0 as List<Scaricato>).map { s ->
                    if (s.id == corrente.id && s.profilo == corrente.profilo) {
                        (f2 as Ref.ObjectRef<Scaricato?>).element = s
                        // f2 keeps the entry as found, and f6 keeps the result of f1 applied to
                        // its copy with the new key, name and uri. With several matches both refs
                        // hold the last match, and with none they are left unchanged.
                        val aggiornato = (f1 as (Scaricato) -> Scaricato)(s.copy(copiaChiave = f4 as String, copiaNome = f3 as String, copiaUri = f5 as String?))
                        (f6 as Ref.ObjectRef<Scaricato?>).element = aggiornato
                        aggiornato
                    } else s
                }
            }
        }
    }
}
