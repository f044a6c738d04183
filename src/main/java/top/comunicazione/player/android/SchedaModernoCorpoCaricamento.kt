/*
 * Serves as a coroutine body that loads a title's card and, when needed, the title's extra info.
 * Each result goes into its Compose state through sulMainScheda. The card, which may be null, is
 * published before the info request starts.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

private class SchedaModernoCorpoCaricamento(
    private val app: Applicazione,
    private val titolo: Titolo,
    private val serie: Boolean,
    private val scheda: MutableState<SchedaServer?>,
    private val info: MutableState<Applicazione.InfoTitolo?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val st = app.schedeModerno.di(titolo)
        sulMainScheda { scheda.value = st }
        // a film whose card already has a source needs no extra info
        if (serie || st == null || st.fonte == null) {
            // A series, a missing card or a card with no source all lead here.
            val inf = app.infoTitolo(titolo)
            sulMainScheda { info.value = inf }
        }
    }
}
