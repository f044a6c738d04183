/*
 * Holds the arguments of one MenuPuntini call so that invoke can compose MenuPuntini again with
 * exactly the same values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.MenuTelecomando

/**
 * The function fields are passed in declaration order, lista through onC, so a change to
 * MenuPuntini's parameters must be matched here.
 */
class FocusUiKtLambda30(
    @JvmField val lista: kotlin.collections.List<VoceMenu>,
    @JvmField val telecomando: MenuTelecomando?,
    @JvmField val testo: kotlin.String?,
    @JvmField val posizione: PosizioneMenu,
    @JvmField val onA: (() -> Unit)?,
    @JvmField val onB: ((Int) -> Unit)?,
    @JvmField val onC: () -> Unit,
    @JvmField val flags: kotlin.Int,
    @JvmField val flags1: kotlin.Int
) {
    @Composable
    operator fun invoke() {
        // Restart call: MenuPuntini is redrawn with the captured arguments.
        MenuPuntini(lista, telecomando, testo, posizione, onA, onB, onC)
    }
}
