/*
 * Passes each chosen home item straight to modernoVaiVoce, together with the captured flags, app,
 * home state and focus-bar state, without closing anything first. The three VaiVoce callbacks
 * share modernoVaiVoce, which reorders the arguments for apriVoce and casts the focus state to
 * MutableState<Boolean>. That cast is unchecked, so a non-Boolean value fails only when it is read
 * as a Boolean.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.HomeStato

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

// La voce scelta porta dove la porta la home: le sue schede restano sulla pagina, le altre voci aprono la loro.
internal fun modernoVaiVoce(serverScrollPendente: Boolean, app: Applicazione, stato: HomeStato, mostraWidget: Boolean, `barraFocusata$delegate`: MutableState<Any?>, voce: HomeStato.Voce) =
    @Suppress("UNCHECKED_CAST") apriVoce(voce, serverScrollPendente, app, stato, mostraWidget, `barraFocusata$delegate` as MutableState<Boolean>)
