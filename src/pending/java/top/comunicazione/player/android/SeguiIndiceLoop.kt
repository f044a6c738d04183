package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/** Segue l'indice letto e vi porta lo scorrimento, tenendo solo l'ultimo valore. */
private class SeguiIndiceLoop(
    private val leggi: MutableState<() -> Int>,
    private val scorre: () -> Boolean,
    private val salta: suspend (Int) -> Unit,
    private val anima: suspend (Int) -> Unit,
    private val ripetuto: MutableState<() -> Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A start far below any real time lets the first index animate.
        val ultimo = Ref.LongRef().apply { element = -4611686018427387904L }
        // collectLatest cancels a pending scroll as soon as a newer index arrives.
        snapshotFlow { leggi.value() }.collectLatest(GestoreIndice(ultimo, scorre, salta, anima, ripetuto))
    }
}
