package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class PlayerKtExternalSyntheticLambda22(
    val testo: String,
    val misura: Float,
    val changed: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, flags: Any?): Any? {
        val impl = composer as Composer
        // Forces the lowest bit on the captured changed flags before forwarding, so Tempo always
        // receives it set whatever was captured.
        val flagsAggiornati = updateChangedFlags(changed or 1)
        Tempo(testo, misura, impl, flagsAggiornati)
        return Unit
    }
}
