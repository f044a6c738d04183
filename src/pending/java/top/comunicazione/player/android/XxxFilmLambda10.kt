package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/**
 * Kind 0 draws XxxCarico, kind 1 draws Badge4K, and any other kind draws Ordine.Etichetta4K. p2 is
 * never read.
 */
internal class XxxFilmLambda10(
    private val modifier: Modifier,
    changed: Int,
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        when (kind) {
            0 -> XxxCarico(modifier, composer, Updater.updateChangedFlags(1))
            1 -> Badge4K(modifier, composer, Updater.updateChangedFlags(1))
            else -> Ordine.Etichetta4K(modifier, composer, Updater.updateChangedFlags(1))
        }
        return Unit
    }
}
