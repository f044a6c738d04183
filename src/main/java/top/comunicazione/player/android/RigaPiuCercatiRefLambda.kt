/*
 * Serves as the disposable-effect body (tipo 0) or the layout callback (any other tipo) for one
 * column, keyed by riga.id and colonna in centri.righe. The map for a row is created lazily, on
 * the first centre stored for it.
 */
package top.comunicazione.player.android

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import top.comunicazione.player.core.RigheHome

/**
 * Tipo 0: corpo del DisposableEffect della colonna.
 * Altrimenti: registra il centro orizzontale della colonna nella finestra, o lo cancella se non è visibile.
 */
class RigaPiuCercatiRefLambda(
    val centri: RighePiuCercati.Centri,
    val riga: RigheHome.Riga,
    val colonna: Int,
    val tipo: Int,
) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any {
        when (tipo) {
            // The effect returns only the dispose handler. Nothing is registered at this point;
            // the layout callback does that.
            0 -> return RigaPiuCercatiDispose(centri, riga, colonna)
            else -> {
                val coordinate = arg as LayoutCoordinates
                val larghezza = coordinate.boundsInWindow().width
                val id = riga.id
                val righe = centri.righe
                // A zero width in window bounds means the column is fully off screen, so its old
                // centre is removed and not kept out of date.
                if (larghezza > 0.0f) {
                    // Half the measured width plus the window x of the column's origin. For
                    // example, width 200 at window x 60 gives a centre of 160.
                    val centro = coordinate.size.width / 2.0f + coordinate.localToWindow(Offset.Zero).x
                    righe.getOrPut(id) { HashMap() }[colonna] = centro
                } else {
                    righe[id]?.remove(colonna)
                }
                return Unit
            }
        }
    }
}
