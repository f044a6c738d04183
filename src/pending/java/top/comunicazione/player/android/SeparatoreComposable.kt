package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl

import top.comunicazione.player.core.LiveStato

class SeparatoreComposable(
    val riga: top.comunicazione.player.core.GuidaElenco.Riga,
    val stato: LiveStato,
    val variante: Int,
) : Function2<ComposerImpl, Int, Unit> {
    /**
     * The incoming changed value is unused; every branch passes only the force bit.
     */
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // Variants 1 and 2 both draw the phone separator; 0 and any unknown value fall back to the
        // guide separator.
        when (variante) {
            0 -> {
                SeparatoreGuida(
                    riga, stato, composer,
                    androidx.compose.runtime.Updater
                        .updateChangedFlags(1)
                )
            }

            1 -> {
                SeparatoreTelefono(
                    riga, stato, composer,
                    androidx.compose.runtime.Updater
                        .updateChangedFlags(1)
                )
            }

            2 -> {
                SeparatoreTelefono(
                    riga, stato, composer,
                    androidx.compose.runtime.Updater
                        .updateChangedFlags(1)
                )
            }

            else -> {
                SeparatoreGuida(
                    riga, stato, composer,
                    androidx.compose.runtime.Updater
                        .updateChangedFlags(1)
                )
            }
        }
    }
}
