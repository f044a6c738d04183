package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl

import java.util.ArrayList

import top.comunicazione.player.core.LiveStato

class GuidaTelefonoComposable(
    val app: Applicazione,
    val stato: LiveStato,
    val elenco: top.comunicazione.player.core.GuidaElenco,
    val righe: ArrayList<top.comunicazione.player.core.GuidaElenco.Riga>,
    val r: Riproduttore,
    val profilo: top.comunicazione.player.core.Profilo,
    val adessoS: Long,
    val suCanale: (top.comunicazione.player.core.Guida.Riga, Int) -> Unit,
    val suAnteprima: () -> Unit,
    val vaiVoce: (top.comunicazione.player.core.LivePagina) -> Unit,
    val ridisegna: () -> Unit,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // Skips only when changed & 3 is 2 and the composer allows skipping; otherwise it redraws
        // with changed 0.
        if (((changed and 3) == 2 && composer.skipping)) {
            composer.skipToGroupEnd()
        } else {
            GuidaTelefono(
                app,
                stato,
                elenco,
                righe,
                r,
                profilo.avatar,
                profilo.nome,
                adessoS,
                suCanale,
                suAnteprima,
                vaiVoce,
                ridisegna,
                composer,
                0
            )
        }
    }
}
