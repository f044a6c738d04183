package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import top.comunicazione.player.core.RigheHome

/** All'uscita della colonna dalla composizione ne cancella il centro registrato. */
class RigaPiuCercatiDispose(
    val centri: RighePiuCercati.Centri,
    val riga: RigheHome.Riga,
    val colonna: Int,
) : DisposableEffectResult {
    override fun dispose() {
        // Only this column's entry goes. The row's map stays even when it is empty.
        centri.righe[riga.id]?.remove(colonna)
    }
}
