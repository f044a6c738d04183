/*
 * Wraps a no-argument action as a Function0 that forwards every call.
 */
package top.comunicazione.player.android

internal class CreaProfiloAzioneLambda(
    private val azione: () -> Unit
) : Function0<Unit> {
    override operator fun invoke(): Unit = azione()
}
