package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration

/**
 * A semantics block as a class; each invoke writes the four stored panel values into the
 * configuration.
 */
internal class TendinaSchedaLambda(
    private val salitaPannello: Float,
    private val qualePannello: Float,
    private val alfaTendina: Float,
    private val bordoTendina: Float,
) : Function1<SemanticsConfiguration, Unit> {
    override fun invoke(configurazione: SemanticsConfiguration) {
        configurazione.set(SalitaPannello, salitaPannello)
        configurazione.set(QualePannello, qualePannello)
        configurazione.set(AlfaTendina, alfaTendina)
        configurazione.set(BordoTendina, bordoTendina)
    }
}
