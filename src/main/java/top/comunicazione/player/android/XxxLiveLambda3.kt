/*
 * Captures every argument of XxxLiveTv so the composer can replay the same call when it
 * recomposes. invoke casts the first argument to the composer, builds a fresh changed mask from
 * the constant 1 and passes all thirteen captured values through in their original order. It never
 * changes or inspects them.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxStato

class XxxLiveLambda3(
    private val applicazione: Applicazione,
    private val stato: XxxStato,
    private val statoLive: LiveStato,
    private val riproduttore: Riproduttore,
    private val comportamento: GuidaComportamento,
    private val flag: Boolean,
    private val text: String,
    private val subtitle: String,
    private val voce: HomeStato.Voce,
    private val onSelezione: (HomeStato.Voce) -> Unit,
    private val contenuto: @Composable () -> Unit,
    private val altroContenuto: (@Composable () -> Unit)?,
    private val onAltro: (Canale) -> Unit,
    changed: Int,
) {
    @Composable
    operator fun invoke() {
        XxxLiveTv(
            applicazione, stato, statoLive, riproduttore, comportamento,
            flag, text, subtitle, voce, onSelezione, contenuto, altroContenuto, onAltro,
        )
    }
}
