/*
 * Handles remote-control keys on a title's detail page: it moves focus among the action buttons,
 * an episode row and a cast row, and scrolls the page. Each event first goes to
 * tastoMenuTelecomando, and a non-null answer from it is returned unchanged. Focus comes from two
 * flags: mostraCast takes precedence over mostraTitoli, and with neither set the button row is
 * active. Nearly every handled press increments the shared cursore counter and returns true to
 * consume the key.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.RigaTasti
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

class PaginaVodLambda49(
    private val paginaScheda: ScrollState,
    private val mostraTitoli: MutableState<Boolean>,
    private val mostraCast: MutableState<Boolean>,
    private val cast: MutableState<out List<*>>,
    private val ripresaEpisodi: MutableState<Map<String, List<Episodio>>>,
    // ricevuto ma non usato dal gestore dei tasti
    @Suppress("UNUSED_PARAMETER") statoIgnorato: MutableState<*>,
    private val scegliVersione: MutableState<Boolean>,
    private val info: MutableState<Map<String, Any?>>,
    private val preferito: MutableState<Boolean>,
    private val cursore: MutableIntState,
    private val castIndice: MutableIntState,
    private val indiceEpisodio: MutableIntState,
    private val lista: ArrayList<VoceMenu>,
    private val episodi: List<Episodio>,
    private val scope: CoroutineScope,
    private val applicazione: Applicazione,
    private val activity: MainActivity,
    private val telecomando: MenuTelecomando,
    private val tasti: RigaTasti,
    private val ripresa: Ripresa?,
    private val titolo: Titolo,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Passes a lambda that hides both the episode and cast rows, one that increments cursore,
        // and null.
        val consumato = tastoMenuTelecomando(e, telecomando, lista,
            { mostraTitoli.value = false; mostraCast.value = false }, {
            cursore.intValue++
        }, null)
        if (consumato != null) return consumato
        // Only ACTION_DOWN drives navigation. For any other action, BACK is left unconsumed and
        // every other key is swallowed.
        return if (e.action == KeyEvent.ACTION_DOWN) {
            when (e.keyCode) {
                KeyEvent.KEYCODE_CHANNEL_UP,
                KeyEvent.KEYCODE_CHANNEL_DOWN -> { cursore.intValue++; true }  // niente in scheda
                KeyEvent.KEYCODE_DPAD_UP -> {
                    when {
                        // Up closes the cast row and scrolls to the top. Otherwise it closes the
                        // episode row. With neither row open it only scrolls to the top.
                        mostraCast.value -> { mostraCast.value = false
                            scope.launch { paginaScheda.animateScrollTo(0) } }
                        mostraTitoli.value -> { mostraTitoli.value = false }
                        // In cima alla pagina il fuoco sale ai puntini della testata.
                        else -> { if (paginaScheda.value == 0) telecomando.suDaColonna(true) else scope.launch { paginaScheda.animateScrollTo(0) } }
                    }
                    cursore.intValue++; true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Down opens the cast row at its first member only when the cast is non-empty.
                    // With an empty cast it just scrolls to the bottom. When the cast row is
                    // already open, only cursore changes.
                    if (!mostraCast.value && cast.value.isNotEmpty()) {
                        mostraCast.value = true
                        castIndice.intValue = 0
                        scope.launch { paginaScheda.animateScrollTo(paginaScheda.maxValue) }
                    } else if (!mostraCast.value) {
                        scope.launch { paginaScheda.animateScrollTo(paginaScheda.maxValue) }
                    }
                    cursore.intValue++; true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    when {
                        // Moving left stops at index 0 rather than wrapping.
                        mostraCast.value -> castIndice.intValue =
                            (castIndice.intValue - 1).coerceAtLeast(0)
                        mostraTitoli.value -> {
                            // At the first episode, Left leaves the episode row instead of moving.
                            if (indiceEpisodio.intValue > 0) {
                                indiceEpisodio.intValue -= 1
                            } else {
                                mostraTitoli.value = false
                            }
                        }
                        else -> tasti.indice =
                            (tasti.indice - 1).coerceAtLeast(0)
                    }
                    cursore.intValue++; true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    when {
                        // Moving right stops at the last index. The coerceAtLeast(0) keeps the
                        // bound at 0 when a list is empty and lastIndex is -1; for example, an
                        // empty cast keeps castIndice at 0.
                        mostraCast.value -> castIndice.intValue =
                            (castIndice.intValue + 1).coerceAtMost(cast.value.lastIndex.coerceAtLeast(0))
                        mostraTitoli.value -> indiceEpisodio.intValue =
                            (indiceEpisodio.intValue + 1).coerceAtMost(episodi.lastIndex.coerceAtLeast(0))
                        else -> tasti.indice =
                            (tasti.indice + 1).coerceAtMost(tasti.voci().lastIndex.coerceAtLeast(0))
                    }
                    cursore.intValue++; true
                }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER -> {
                    // Auto-repeated OK events are consumed without acting, so holding the key
                    // triggers only once.
                    if (e.repeatCount != 0) return true
                    when {
                        mostraCast.value -> applicazione.azione("scheda",
                            "OK sul cast: niente")
                        // Opens the selected episode if the index exists. The saved resumeTime is
                        // used only when it is above 5 and Vod.finito is false, and is then
                        // multiplied by 1000; for example, 120 gives 120000, while 4 gives 0.
                        mostraTitoli.value -> episodi.getOrNull(indiceEpisodio.intValue)?.let { ep ->
                            val segmenti = ripresaEpisodi.value
                            val r = applicazione.ripresaDi(titolo, ep.id)
                            applicazione.apriPlayer(RichiestaVod(
                                titolo, ep,
                                segmenti,
                                (r?.takeIf { it.resumeTime > 5L
                                        && !Vod.finito(it.resumeTime,
                                            it.duration) }?.resumeTime ?: 0L) * 1000L,
                                titolo.nome))
                        }
                        else -> {
                            // Clamps the stored button index into the current list before reading
                            // from it; with no buttons, null is passed on.
                            val voci = tasti.voci()
                            var pulsante: Any? = null
                            if (voci.isNotEmpty()) {
                                tasti.indice = tasti.indice.coerceIn(0, voci.size - 1)
                                pulsante = voci[tasti.indice]
                            }
                            Ordine.paginaSchedaEsegui(applicazione, titolo, ripresa,
                                activity, scegliVersione, info, preferito, pulsante as Vod.Pulsante?)
                        }
                    }
                    // OK is consumed even when no episode exists at the index.
                    true
                }
                else -> false
            }
        } else when (e.keyCode) {
            KeyEvent.KEYCODE_BACK -> false
            else -> true
        }
    }
}
