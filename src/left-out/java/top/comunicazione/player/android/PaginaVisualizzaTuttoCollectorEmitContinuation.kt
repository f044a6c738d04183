/*
 * Holds the state of a suspended emit call on the collector. On resumption it stores the result,
 * sets the top bit of label while keeping its lower bits, and calls emit again on the same
 * collector with a null value and itself.
 */
package top.comunicazione.player.android

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuazione della funzione sospesa emit del collettore. */
class PaginaVisualizzaTuttoEmitContinuation(
    @JvmField
    val collettore: PaginaVisualizzaTuttoCollector,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    @JvmField
    var `I$0`: Int = 0

    @JvmField
    var `L$0`: PaginaVisualizzaTuttoCollector? = null

    @JvmField
    var label: Int = 0

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Integer.MIN_VALUE
        return collettore.emit(null, this)
    }
}
