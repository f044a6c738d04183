/*
 * A home-item callback that always closes the given SquadraSopraStato and then navigates through
 * modernoVaiVoce with the captured values.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.SquadraSopraStato
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.HomeStato

class VaiVoceLatchLambda(
    private val `$chiudiLatch`: SquadraSopraStato,
    private val `$segnaServerScrollPendente`: Boolean,
    private val `$app`: Applicazione,
    private val `$stato`: HomeStato,
    private val `$mostraWidget`: Boolean,
    private val `$barraFocusata$delegate`: MutableState<Any?>
) : (HomeStato.Voce) -> Unit {
    override fun invoke(p0: HomeStato.Voce) {
        // Unlike VaiVoceChiudiLambda, no flag guards this call, so the close happens on every
        // selection and always before navigation.
        `$chiudiLatch`.chiudi()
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
