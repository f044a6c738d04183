/*
 * Stores four panel and curtain values and writes each under its own semantics key when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Implementing Function1 lets an instance stand in wherever a SemanticsPropertyReceiver lambda is
 * expected.
 */
internal class TendinaSchedaLambda(
    private val salitaPannello: Float,
    private val qualePannello: Int,
    private val alfaTendina: Float,
    private val bordoTendina: Float,
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(configurazione: SemanticsPropertyReceiver) {
        configurazione[SalitaPannello] = salitaPannello
        configurazione[QualePannello] = qualePannello
        configurazione[AlfaTendina] = alfaTendina
        configurazione[BordoTendina] = bordoTendina
    }
}
