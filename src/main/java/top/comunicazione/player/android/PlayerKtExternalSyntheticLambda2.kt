/*
 * Single-argument callback bound to a Riproduttore, with id choosing the action: showing a notice,
 * attaching or creating the video container, choosing audio or subtitle tracks, seeking,
 * rebuilding the policy, logging, or toggling the wheel flag or the screen-on flag. Branch 2
 * returns a new FrameLayout and branch 1 moves the player view into a given frame. The other
 * branches return Unit.
 */
package top.comunicazione.player.android

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.C
import java.io.StringReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Tracce
import top.comunicazione.player.core.Xui

class PlayerKtExternalSyntheticLambda2(
    val riproduttore: Riproduttore,
    val id: Int
) : Function1<Any?, Any> {
    override fun invoke(arg: Any?): Any {
        when (id) {
            0 -> {
                val msg = arg as String
                // Notices are dropped while privacy muting is on.
                if (riproduttore.stato.privacyMuta) return Unit
                suAvviso(msg)
                return Unit
            }
            1 -> {
                val frame = arg as FrameLayout
                val v = riproduttore.view
                // The view is moved only if it is not already in this frame. It is first detached
                // from its old parent, because a View that still has a parent cannot be added
                // elsewhere. It is then added filling the frame, since -1 is MATCH_PARENT.
                if (v.parent != frame) {
                    val parent = v.parent as? ViewGroup
                    parent?.removeView(v)
                    frame.addView(v, FrameLayout.LayoutParams(-1, -1))
                }
                return Unit
            }
            2 -> {
                val ctx = arg as Context
                // Counts every video container created.
                riproduttore.composizioniVideo++
                val frame = FrameLayout(ctx)
                return frame
            }
            3 -> {
                val indice = arg as Int
                riproduttore.scegliAudio(indice, true)
                riproduttore.stato.tendinaAudio = false
                return Unit
            }
            4 -> {
                val scelta = arg as Int
                // Choice 0 means off. The list index is the choice minus one, so choice 0 gives
                // index -1, getOrNull returns null and -1 is passed to applicaSottotitoli. Choice
                // 2 selects track 1.
                val i = scelta - 1
                val stato = riproduttore.stato
                val g = stato.tracceSottotitoli
                val traccia = (g as List<*>).getOrNull(i) as Tracce.Sottotitolo?
                val ok = riproduttore.applicaSottotitoli(if (traccia != null) i else -1)
                // The source key, profile memory, label and report below run only when the track
                // was applied. The subtitle menu closes either way.
                if (ok) {
                    val sorgente = stato.sorgente
                    // The choice is remembered per source as a track key, or "off" when there is
                    // no track or no key.
                    var chiave: String = "off"
                    val chiaveDaTracce = if (traccia != null) Tracce.chiave(traccia) else null
                    if (chiaveDaTracce != null) {
                        chiave = chiaveDaTracce
                    }
                    riproduttore.sottotitoliScelti = Pair(sorgente, chiave)
                    val app = riproduttore.app
                    val memoria = app.memoria
                    val ckey = riproduttore.chiaveProfilo()
                    // Forced tracks, no track and unknown language codes all store "off" as the
                    // profile's subtitle language.
                    var cod: String = "off"
                    if (traccia != null && !traccia.forzata) {
                        val codiceDaLingua = Tracce.codiceLingua(traccia.lingua)
                        if (codiceDaLingua != null) {
                            cod = codiceDaLingua
                        }
                    }
                    if (ckey != null) {
                        var dati: Map<String, Any?> = emptyMap()
                        // A missing, unreadable or non-object entry leaves an empty map, so a
                        // failed parse still lets the new value be saved. Other keys in the
                        // profile entry are kept and only "s" is overwritten.
                        try {
                            val letto = memoria.get(ckey)
                            if (letto != null) {
                                val oggetto = Json.Lettore(StringReader(letto)).valore()
                                val mappa = oggetto as? Map<String, Any?>
                                if (mappa != null) {
                                    dati = mappa
                                }
                            }
                        } catch (e: Exception) {
                        }
                        val aggiornati = LinkedHashMap(dati)
                        aggiornati.put("s", cod)
                        memoria.set(ckey, Xui.serializza(aggiornati))
                    }
                    // The label reads, for example, "en forzati" for a forced English track, and
                    // uses "?" when the language is missing.
                    var etichetta = "disattivati"
                    if (traccia != null) {
                        val linguaEtichetta = traccia.lingua ?: "?"
                        val suffisso = if (traccia.forzata) " forzati" else ""
                        etichetta = linguaEtichetta + suffisso
                    }
                    app.azione("player", "sottotitoli $etichetta")
                    val sorgenteAttuale = stato.sorgente
                    val lingua = traccia?.lingua ?: ""
                    val forzata = if (traccia != null) traccia.forzata else false
                    val formato = if (traccia != null) traccia.formato else ""
                    // The report uses empty strings for a missing language or format, and false
                    // for forzata when no track is chosen.
                    app.sonda.invia(
                        "sottotitoliScelti",
                        mapOf(
                            Pair("sorgente", sorgenteAttuale),
                            Pair("lingua", lingua),
                            Pair("forzata", forzata),
                            Pair("formato", formato ?: "")
                        ),
                        false
                    )
                }
                riproduttore.stato.tendinaSottotitoli = false
                return Unit
            }
            5 -> {
                val delta = arg as Long
                val p = riproduttore.player
                // Nothing happens when there is no player or the stream is live. The target is
                // clamped between 0 and the duration, with no upper limit while the duration is
                // unknown. For example, position 5000 with delta -10000 seeks to 0.
                if (p != null && !riproduttore.live) {
                    riproduttore.seekInCorso = true
                    val durata = p.duration
                    val max =
                        if (durata == C.TIME_UNSET) Long.MAX_VALUE else p.duration
                    p.seekTo(
                        (p.currentPosition + delta).coerceIn(0L, max)
                    )
                }
                return Unit
            }
            6 -> {
                val nuovo = arg as Int
                // The rebuild is launched on the main dispatcher in the app scope, so this call
                // returns before the rebuild runs.
                riproduttore.app.scope.launch(Dispatchers.Main) {
                    riproduttore.ricostruisciPolitica(nuovo)
                }
                return Unit
            }
            7 -> {
                val m = arg as String
                Applicazione.dashLog(m)
                return Unit
            }
            8 -> {
                val v = arg as Boolean
                riproduttore.stato.rotella = v
                return Unit
            }
            else -> {
                val accesa = arg as Boolean
                // Nothing happens when the context is not a MainActivity or has no window.
                val f = riproduttore.ctx as? MainActivity
                val finestra = f?.window
                if (finestra != null) {
                    // 128 = FLAG_KEEP_SCREEN_ON
                    if (accesa) {
                        finestra.addFlags(128)
                    } else {
                        finestra.clearFlags(128)
                    }
                }
                return Unit
            }
        }
    }
}
