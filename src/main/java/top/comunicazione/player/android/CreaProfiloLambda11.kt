/*
 * Runs onAction only when flag is false; otherwise the invocation does nothing.
 */
package top.comunicazione.player.android

internal class CreaProfiloLambda11(
    private val flag: Boolean,
    private val onAction: () -> Unit
) : Function0<Unit> {
    override operator fun invoke(): Unit {
        if (!flag) onAction()
    }
}
