package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import top.comunicazione.player.core.MenuTelecomando

class FocusUiKtLambda30(
    @JvmField val lista: kotlin.collections.List<kotlin.Int?>,
    @JvmField val telecomando: MenuTelecomando,
    @JvmField val testo: kotlin.String?,
    @JvmField val posizione: PosizioneMenu,
    @JvmField val onA: kotlin.Function0<kotlin.Unit>,
    @JvmField val onB: kotlin.Function1<kotlin.Int?, kotlin.Unit>,
    @JvmField val onC: kotlin.Function0<kotlin.Unit>?,
    @JvmField val flags: kotlin.Int,
    @JvmField val flags1: kotlin.Int
) : kotlin.Function2<ComposerImpl, kotlin.Int, kotlin.Unit> {
    override operator fun invoke(p1: ComposerImpl, p2: kotlin.Int) {
        // Restart call: MenuPuntini is redrawn with the captured arguments, and p2 is ignored.
        // Only the first flags word gets bit 0 set and goes through updateChangedFlags. flags1
        // passes as is.
        val cambiato = Updater.updateChangedFlags(flags or 1)
        MenuPuntini(lista, telecomando, testo, posizione, onA, onB, onC, p1, cambiato, flags1)
    }
}
