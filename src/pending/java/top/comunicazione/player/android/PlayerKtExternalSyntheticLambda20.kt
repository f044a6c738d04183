package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class PlayerKtExternalSyntheticLambda20(
    val riproduttore: Riproduttore,
    val modifier: Modifier,
    val flag: Boolean,
    val valore: Long,
    val secondoFlag: Boolean,
    val misura: Float,
    changed: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Replays StrisciaSeek with the captured values. The flags argument is never read, and a fixed
     * value is passed through updateChangedFlags instead.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        val impl = composer as Composer
        val flagsAggiornati = updateChangedFlags(24577)
        StrisciaSeek(riproduttore, modifier, flag, valore, secondoFlag, misura, impl, flagsAggiornati)
        return Unit
    }
}
