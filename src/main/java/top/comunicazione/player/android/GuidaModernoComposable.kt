/*
 * Holds everything the modern guide needs (state, list, player, focus, behaviour and callbacks) in
 * one object, so the guide can be drawn later by invoking it inside composition. Only a
 * @Composable context may invoke it.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

import top.comunicazione.player.core.LiveStato

class GuidaModernoComposable(
    val applicazione: Applicazione,
    val stato: LiveStato,
    val elenco: top.comunicazione.player.core.GuidaElenco,
    val riproduttore: Riproduttore,
    val fuoco: top.comunicazione.player.core.GuidaFuoco,
    val flag: Boolean,
    val onScegli: (top.comunicazione.player.core.Canale, top.comunicazione.player.core.GuidaElenco.Riga) -> Unit,
    val onTastoSu: () -> Unit,
    val onGoVoce: (top.comunicazione.player.core.HomeStato.Voce) -> Unit,
    val comportamento: top.comunicazione.player.core.GuidaComportamento,
    val ridisegna: () -> Unit,
) {
    /**
     * Arguments go through in the order GuidaModerno declares them.
     */
    @Composable
    operator fun invoke() {
        // Nothing is remembered or copied here. Each call passes the current field references, so
        // showing other inputs means building a new instance.
        GuidaModerno(
            applicazione,
            stato,
            elenco,
            riproduttore,
            fuoco,
            flag,
            onScegli,
            onTastoSu,
            onGoVoce,
            comportamento,
            ridisegna
        )
    }
}
