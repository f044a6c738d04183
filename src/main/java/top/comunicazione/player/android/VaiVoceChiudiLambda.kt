/*
 * Builds a home-item callback that first closes the sheet and the shared latch, each only when its
 * flag was true at construction, and then hands the item to modernoVaiVoce with the remaining
 * captured values.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.SquadraSopraStato
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.SchedaSopraStato

class VaiVoceChiudiLambda(
    private val `$chiudiScheda`: Boolean,
    private val `$editoGesto`: SchedaSopraStato,
    private val `$chiudiLatch`: Boolean,
    private val `$chiudiServerShared`: SquadraSopraStato,
    private val `$segnaServerScrollPendente`: Boolean,
    private val `$app`: Applicazione,
    private val `$stato`: HomeStato,
    private val `$mostraWidget`: Boolean,
    private val `$barraFocusata$delegate`: MutableState<Any?>
) : (HomeStato.Voce) -> Unit {
    override fun invoke(p0: HomeStato.Voce) {
        // The closes run before navigation; with both flags false, the callback behaves exactly
        // like VaiVoceLambda.
        if (`$chiudiScheda`) {
            `$editoGesto`.chiudi()
        }
        if (`$chiudiLatch`) {
            `$chiudiServerShared`.chiudi()
        }
        modernoVaiVoce(
            serverScrollPendente = `$segnaServerScrollPendente`,
            app = `$app`,
            stato = `$stato`,
            mostraWidget = `$mostraWidget`,
            `barraFocusata$delegate` = `$barraFocusata$delegate`,
            voce = p0
        )
    }
}
