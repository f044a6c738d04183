package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl

import java.util.ArrayList

import top.comunicazione.player.core.LiveStato

class GuidaTvComposable(
    val applicazione: Applicazione,
    val stato: LiveStato,
    val elenco: top.comunicazione.player.core.GuidaElenco,
    val righe: ArrayList<top.comunicazione.player.core.GuidaElenco.Riga>,
    val riproduttore: Riproduttore,
    val fuoco: top.comunicazione.player.core.GuidaFuoco,
    val profiloAvatar: String,
    val profiloNome: String,
    val adesso: Long,
    val onScegli: (top.comunicazione.player.core.Guida.Riga, Int) -> Unit,
    val onGoVoce: (top.comunicazione.player.core.LivePagina) -> Unit,
    val comportamento: top.comunicazione.player.core.GuidaComportamento,
    val ridisegna: () -> Unit,
    val cambiati: Int,
    val cambiatiAltri: Int,
) : Function2<ComposerImpl, Int, Unit> {
    /**
     * GuidaTv takes two changed words. The first is the captured mask with bit 0 forced on, the
     * second is passed through as captured. The incoming changed is ignored.
     */
    override fun invoke(composer: ComposerImpl, changed: Int) {
        GuidaTv(
            applicazione,
            stato,
            elenco,
            righe,
            riproduttore,
            fuoco,
            profiloAvatar,
            profiloNome,
            adesso,
            onScegli,
            onGoVoce,
            comportamento,
            ridisegna,
            composer,
            androidx.compose.runtime.Updater
                .updateChangedFlags(cambiati or 1),
            androidx.compose.runtime.Updater
                .updateChangedFlags(cambiatiAltri)
        )
    }
}
