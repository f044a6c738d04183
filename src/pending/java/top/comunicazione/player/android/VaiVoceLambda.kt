package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.HomeStato

/**
 * Fixes the flags and state at construction and forwards each selected item to modernoVaiVoce
 * unchanged.
 */
class VaiVoceLambda(
    private val `$segnaServerScrollPendente`: Boolean,
    private val `$app`: Applicazione,
    private val `$stato`: HomeStato,
    private val `$mostraWidget`: Boolean,
    private val `$barraFocusata$delegate`: MutableState<Any?>
) : (HomeStato.Voce) -> Unit {
    override fun invoke(p0: HomeStato.Voce) {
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
