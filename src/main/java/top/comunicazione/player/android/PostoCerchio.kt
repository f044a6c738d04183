package top.comunicazione.player.android

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/** Posizione dei cerchi sullo schermo, registrata per chiave quando vengono piazzati. */
internal object PostoCerchio {

    /**
     * Weak references keep the map from holding removed layouts alive. Each placement overwrites
     * its key, so the latest one wins.
     */
    val posti = ConcurrentHashMap<String, WeakReference<LayoutCoordinates>>()

    fun Modifier.posto(chiave: String): Modifier = onPlaced { posti[chiave] = WeakReference(it) }

    /** Il rettangolo nella radice, in pixel, o null se il cerchio non è stato
     *  piazzato o non è più attaccato. */
    fun rettangolo(chiave: String): Rect? {
        val coordinate = posti[chiave]?.get() ?: return null
        // A weakly held node can still be reachable after removal, and localToRoot needs it
        // attached.
        if (!coordinate.isAttached) return null
        val a = coordinate.localToRoot(Offset.Zero)
        val misura = coordinate.size
        return Rect(a.x, a.y, a.x + misura.width, a.y + misura.height)
    }
}
