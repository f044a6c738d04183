/*
 * Holds one function object that picks one of seventeen behaviours by the integer kind, using the
 * two captured values primo and secondo and the call argument p1, each cast without checks to the
 * type that branch expects. Several branches run as callbacks: they edit Compose state, place
 * layouts, update the scale of a graphics layer, or clean up after a cancelled job, and then
 * return Unit. The others return a value: a Playlist or Vita.Stato copy, a PilloleTessera, a
 * Boolean or a list. If the kind does not match the types of the captures, the call throws
 * ClassCastException.
 */
package top.comunicazione.player.core

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.SemanticsConfiguration

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

import top.comunicazione.player.android.Applicazione
import top.comunicazione.player.android.IndirizzoImmagine
import top.comunicazione.player.android.Locandine
import top.comunicazione.player.android.PilloleTessera
import top.comunicazione.player.android.ProporzioniImmagine
import top.comunicazione.player.android.SchedaSopraAnimazione
import top.comunicazione.player.android.VoceMenu
import top.comunicazione.player.android.ZIndexFuocoNodo
import top.comunicazione.player.android.pillolaSerie

class AccessoLambda1(
    private val primo: Any?,
    private val kind: Int,
    private val secondo: Any?,
) : (Any?) -> Any? {
    /**
     * Sets kind to 4 and puts indirizzo in primo and bitmap in secondo, which is the order branch
     * 4 reads them in.
     */
    constructor(bitmap: Bitmap?, indirizzo: String?) : this(indirizzo, 4, bitmap)

    /**
     * The else branch takes every kind outside 0 to 15, not only 16.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val playlist = p1 as Playlist
            playlist.copy(
                playlistUsername = primo as String?,
                playlistPassword = secondo as String?,
            )
        }
        1 -> {
            (primo as android.os.Handler).removeCallbacks(secondo as Runnable)
            Unit
        }
        2 -> {
            val old = p1 as Vita.Stato
            // If secondo is null, the old ultimoTrim is kept; ultimaMemoria is always replaced by
            // primo.
            val primoTrim = secondo as Int?
            old.copy(
                ultimaMemoria = primo as LinkedHashMap<String, Long>,
                ultimoTrim = primoTrim ?: old.ultimoTrim,
            )
        }
        3 -> {
            val scope = p1 as GraphicsLayerScope
            val kenBurns = primo as SchedaSopraAnimazione?
            val progressoKb = kenBurns?.righe?.value ?: 0f
            val bmp = secondo as MutableState<Bitmap?>
            val b = bmp.value
            val bw = b?.width ?: 0
            val bh = b?.height ?: 0
            // fitH is the height the bitmap would fill at the full layer width, that is width
            // divided by aspect ratio; a missing or zero-sized bitmap falls back to 16:9. Example:
            // a 1000-wide layer with a 16:9 bitmap gives 562.5.
            val fitH = scope.size.width / if (bw > 0 && bh > 0) bw.toFloat() / bh else 16f / 9f
            // The fitted height is capped at the layer height, so it cannot be taller than the
            // layer.
            val hFit = if (fitH > scope.size.height) scope.size.height else fitH
            val hBase = scope.size.height * 926 / 713
            // This uses the same formula as fitH; coverScale then takes the smaller of it and
            // hBase.
            val wScaleH = scope.size.width / if (bw > 0 && bh > 0) bw.toFloat() / bh else 16f / 9f
            val coverScale = if (wScaleH > hBase) hBase else wScaleH
            // zoom from the fitted height towards the 926:713 cover height, at least 1.08x, eased by the progress
            val pulScale = if (hFit > 0f) {
                val p = coverScale / hFit
                // Example: a 1000x600 layer with a 16:9 bitmap gives hFit 562.5, hBase about 779.2
                // and coverScale 562.5, so p is 1 and is raised to 1.08. At progress 0.5 the scale
                // is 1.04.
                val pd = if (p < 1.08f) 1.08f else p
                1f + progressoKb * (pd - 1f)
            } else 1f
            scope.scaleX = pulScale
            scope.scaleY = pulScale
            // The pivot is the top-right corner, so the zoom grows toward the left and downward.
            scope.transformOrigin = TransformOrigin(1f, 0f)
            Unit
        }
        4 -> {
            val set = p1 as SemanticsConfiguration
            val bitmap = secondo as Bitmap?
            set[ProporzioniImmagine] = if (bitmap != null && bitmap.height > 0) bitmap.width.toFloat() / bitmap.height else 0f
            set[IndirizzoImmagine] = primo as String? ?: ""
            Unit
        }
        5 -> {
            val link = primo as String
            val mio = secondo as Job
            // Used as a completion handler: it acts only on cancellation, and normal completion or
            // any other failure does nothing.
            if (p1 is CancellationException) {
                val pross = synchronized(Locandine.blocco) {
                    val lav = Locandine.lavori[link]
                    // The entry is removed only if it is still this job, so a newer job registered
                    // for the same link is kept.
                    if (lav === mio) Locandine.lavori.remove(link)
                    val cod = Locandine.coda
                    val ora = Locandine.ora()
                    val st = cod.lavori[link]
                    // The slot is freed only for an entry that is both in flight and closing; the
                    // entry itself is dropped only when nothing is waiting on it.
                    if (st != null && st.inVolo && st.inChiusura) {
                        cod.libera(st)
                        st.inChiusura = false
                        if (st.attese.isEmpty()) {
                            cod.lavori.remove(link)
                        }
                    }
                    // The next work is chosen while holding the lock and run at the next step,
                    // after the lock is released.
                    cod.avanza(ora)
                }
                Locandine.esegui(pross)
            }
            Unit
        }
        6 -> {
            val ok = p1 as Boolean
            (primo as Applicazione).pinXxxPorta = null
            if (ok) (secondo as () -> Unit)()
            Unit
        }
        7 -> {
            val item = p1 as Titolo
            val applicazione = primo as Applicazione
            if (item.serie) {
                PilloleTessera(
                    Vod.testo(pillolaSerie(applicazione, secondo as SnapshotStateMap<String, Applicazione.InfoTitolo>, item)),
                    "Scheda Serie",
                )
            } else {
                val ripresa = applicazione.ripresaDi(item)
                // Resume counts only when resumeTime is over 5 and either the duration is unknown
                // (0 or less), or the position is more than 180 before the end and under 95%.
                // Example: with duration 3600, 600 gives "Riprendi" and 3500 gives "Guarda ora".
                val resume = ripresa?.let { rip ->
                    rip.resumeTime.takeIf { r ->
                        r > 5 && rip.duration.let { d -> d <= 0 || r < d - 180 && !(r >= d * 0.95) }
                    }
                }
                PilloleTessera(
                    if (resume != null) "Riprendi" else "Guarda ora",
                    "Scheda Film",
                )
            }
        }
        8 -> {
            val id = p1 as String
            (primo as MutableState<(String) -> Boolean>).value(id) &&
                id !in (secondo as MutableState<Set<String>>).value
        }
        9 -> {
            // Returns null for an out-of-range index, for top-film or top-series rows, for ids
            // starting with "cerca-", and for any form other than DUE_TERZI; otherwise it returns
            // secondo's list for the row.
            val riga = (primo as ArrayList<RigheHome.Riga>).getOrNull(p1 as Int)
                ?.takeIf { r ->
                    r.tipo != RigheHome.Tipo.TOP_FILM &&
                        r.tipo != RigheHome.Tipo.TOP_SERIE &&
                            !r.id.startsWith("cerca-") &&
                            MisureRighe.di(r.tipo).forma == MisureRighe.Forma.DUE_TERZI
                }
            riga?.let { (secondo as (RigheHome.Riga) -> List<*>).invoke(it) }
        }
        10 -> {
            val k = p1 as Int
            (secondo as MutableState<Boolean>).value = false
            (primo as List<VoceMenu>).getOrNull(k)?.azione?.invoke()
            Unit
        }
        11 -> {
            val fe = p1 as FocusState
            (secondo as MutableState<Boolean?>).value = fe.isFocused
            (primo as (Boolean?) -> Unit).invoke(fe.isFocused)
            Unit
        }
        12 -> {
            val scope = p1 as PlacementScope
            val passiAvanti = primo as PassiAVideo
            val chiesti = passiAvanti.chiesti
            // disegnati only rises to chiesti and never goes down; the child is then placed at the
            // origin.
            if (chiesti > passiAvanti.disegnati) {
                passiAvanti.disegnati = chiesti
            }
            with(scope) {
                (secondo as Placeable).place(0, 0)
            }
            Unit
        }
        13 -> {
            val tastiera = primo as SoftwareKeyboardController?
            tastiera?.hide()
            (secondo as () -> Unit)()
            Unit
        }
        14 -> {
            (primo as (() -> Unit)?)?.invoke() ?: (secondo as FocusManager).moveFocus(FocusDirection.Down)
            Unit
        }
        15 -> {
            val placementScope = p1 as PlacementScope
            val z = (secondo as ZIndexFuocoNodo).z
            val placeable = primo as Placeable
            with(placementScope) {
                placeable.place(0, 0, z)
            }
            Unit
        }
        else -> {
            val videoId = p1 as String
            // Passes the entry's sez and the video id to the predicate in primo and returns its
            // Boolean.
            val sez = (secondo as PiuCercati.Voce).sez
            (primo as (Any?, String) -> Boolean).invoke(sez, videoId)
        }
    }
}
