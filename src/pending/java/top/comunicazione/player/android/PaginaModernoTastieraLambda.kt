package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.TastieraStato

/** Ricompone la tastiera. */
class TastieraLambda(
    private val tastiera: TastieraStato,
    private val visibile: Boolean,
    private val indice: Int,
    private val contenuto: Function2<Composer, Int, Unit>,
    private val invalida: Int,
    private val maschera: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(comporre: Composer, invalida: Int) {
        // The invalida captured at construction is used with bit 1 set, not the incoming one.
        // maschera is passed unchanged.
        val invalida = updateChangedFlags(this.invalida or 1)
        TastieraNostra(tastiera, visibile, indice, contenuto, comporre, invalida, maschera)
    }
}
