package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

internal class XxxFilmLambda3(
    private val testo: String,
    private val size: Int,
    private val color: Long,
    private val peso: Int,
    private val modifier: Modifier,
    private val primaMaschera: Int,
    private val secondaMaschera: Int,
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    /**
     * Kind 0 ORs the force bit into secondaMaschera, and any other kind ORs it into primaMaschera.
     * The other mask passes through unchanged, so each kind keeps its own mask layout.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        when (kind) {
            0 -> Tsp(
                size,
                peso,
                primaMaschera,
                Updater.updateChangedFlags(secondaMaschera or 1),
                color,
                composer,
                modifier,
                testo
            )
            else -> Tsp(
                size,
                peso,
                Updater.updateChangedFlags(primaMaschera or 1),
                secondaMaschera,
                color,
                composer,
                modifier,
                testo
            )
        }
        return Unit
    }
}
