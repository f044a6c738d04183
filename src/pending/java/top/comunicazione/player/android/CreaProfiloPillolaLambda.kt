package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

internal class CreaProfiloPillolaLambda(
    private val testo: String,
    private val attivo: Boolean,
    private val etichetta: String,
    private val onClick: () -> Unit
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(composer: ComposerImpl?, changed: Int) {
        val updatedFlags = updateChangedFlags(
            flags = 1 or 0b00000000000000000000000000000010 or
                0b00000000000000000000000000000100
        )
        PillolaSiNo(
            testo,
            attivo,
            etichetta,
            onClick,
            composer,
            updatedFlags
        )
    }
}
