/*
 * Binds a fixed valore to onSelect, giving a no-argument callback that passes it.
 */
package top.comunicazione.player.android

internal class CreaProfiloSelezioneLambda(
    private val onSelect: (Int) -> Unit,
    private val valore: Int
) : Function0<Unit> {
    override operator fun invoke(): Unit = onSelect(valore)
}
