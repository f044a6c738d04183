package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl

import top.comunicazione.player.core.LiveStato

class GuidaModernoComposable(
    val applicazione: Applicazione,
    val stato: LiveStato,
    val elenco: top.comunicazione.player.core.GuidaElenco,
    val riproduttore: Riproduttore,
    val fuoco: top.comunicazione.player.core.GuidaFuoco,
    val flag: Boolean,
    val onScegli: (top.comunicazione.player.core.Guida.Riga, Int) -> Unit,
    val onTastoSu: () -> Unit,
    val onGoVoce: (top.comunicazione.player.core.LivePagina) -> Unit,
    val comportamento: top.comunicazione.player.core.GuidaComportamento,
    val ridisegna: () -> Unit,
) : Function2<ComposerImpl, Int, Unit> {
    /**
     * Arguments go through in the order GuidaModerno declares them; changed is ignored and only
     * the force bit is passed on.
     */
    override fun invoke(composer: ComposerImpl, changed: Int) {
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
            ridisegna,
            composer,
            androidx.compose.runtime.Updater.updateChangedFlags(1)
        )
    }
}
