package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameMillis

import kotlin.jvm.internal.Ref

import top.comunicazione.player.core.Prestazioni

/**
 * Anima fino all'indice solo se l'ultimo cambio è di almeno 150 ms fa e non c'è
 * scorrimento né ripetizione in corso; altrimenti salta direttamente.
 */
internal class GestoreIndice(
    private val ultimo: Ref.LongRef,
    private val scorre: () -> Boolean,
    private val salta: suspend (Int) -> Unit,
    private val anima: suspend (Int) -> Unit,
    private val ripetuto: MutableState<() -> Boolean>,
) : suspend (Int) -> Unit {
    override suspend fun invoke(indice: Int) {
        // Negative indices are ignored and leave ultimo untouched.
        if (indice < 0) return
        val adesso = System.nanoTime() / 1_000_000
        // Changes at 1000 and 1100 ms differ by 100 < 150, so the second jumps.
        val troppoVicino = adesso - ultimo.element < 150L
        val parcheggio = !troppoVicino && (scorre() || ripetuto.value())
        // Stamped before the frame wait, so a cancelled run still counts.
        ultimo.element = adesso
        withFrameMillis { }
        val pesante = !troppoVicino && !parcheggio
        if (pesante && Prestazioni.getPiene()) anima(indice) else salta(indice)
    }
}
