/*
 * Binds a fixed Osd.Pulsante to azione, giving a no-argument callback.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Osd

class PulsantePressAction(
    private val azione: (Osd.Pulsante) -> Unit,
    private val pulsante: Osd.Pulsante
) : () -> Unit {
    override fun invoke() {
        azione(pulsante)
    }
}
