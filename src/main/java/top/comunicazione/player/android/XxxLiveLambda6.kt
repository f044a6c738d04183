/*
 * Serves two roles chosen by kind, with three untyped slots reused for different values. Kind 0,
 * set by the second secondary constructor, re-invokes XxxLiveTelefono with the stored state,
 * channel callback and action. Kind 1 handles the choice of a channel and its stream url. It
 * either hands the url to an external player or opens it in the riproduttore, then redraws the
 * live page. For playback inside the app it also launches caricaGuidaDi in the captured
 * scope.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxStato

/**
 * For kind 1 the slots hold a CoroutineScope, an int state and a MutableState; for kind 0 they
 * hold an XxxStato, a channel callback and an action. The casts in invoke only work because kind
 * always matches what was stored.
 */
class XxxLiveLambda6 private constructor(
    private val applicazione: Applicazione,
    private val live: LiveStato,
    private val riproduttore: Riproduttore,
    private val flag: Boolean,
    private val scopeOStato: Any,
    private val intStateOCallback: Any,
    private val mutableStateOAzione: Any,
    private val kind: Int,
) : Function2<Any, Any, Any> {

    constructor(
        applicazione: Applicazione,
        live: LiveStato,
        riproduttore: Riproduttore,
        flag: Boolean,
        scope: CoroutineScope,
        state: MutableIntState,
        mutableState: MutableState<*>,
    ) : this(applicazione, live, riproduttore, flag, scope, state, mutableState, 1)

    constructor(
        applicazione: Applicazione,
        stato: XxxStato,
        live: LiveStato,
        riproduttore: Riproduttore,
        flag: Boolean,
        function: (Canale) -> Unit,
        azione: () -> Unit,
        changed: Int,
    ) : this(applicazione, live, riproduttore, flag, stato, function, azione, 0)

    /** Kind 0: ridisegna XxxLiveTelefono con lo stato catturato. */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
            val stato = scopeOStato as XxxStato
            val function = intStateOCallback as (Canale) -> Unit
            val azione = mutableStateOAzione as () -> Unit
            XxxLiveTelefono(
                applicazione, stato, live, riproduttore, flag,
                function, azione,
            )
    }

    override fun invoke(p1: Any, p2: Any): Any {
        return run {
    val canale = p1 as Canale
    val url = p2 as String
    // The archive setting is read on every selection, so a change to it applies from the next
    // chosen channel.
    val playerEsterno = applicazione.archivio.playerEsterno()
    val stato = live
    val state = intStateOCallback as MutableIntState
    if (playerEsterno) {
        applicazione.apriEsterno(url)
        // Once playback moves outside the app, no channel stays marked as in preview.
        stato.inAnteprima = null
        paginaLiveRidisegna(state)
    } else {
        val nome = canale.nome
        val streamId = canale.streamId
        // The content record tags playback with type "live" plus this channel's stream id and
        // name.
        val contenuto = ErrorePlayer.Contenuto("live", streamId, nome)
        val anteprimaChiesta = stato.anteprimaChiesta
        riproduttore.apri(url, true, contenuto = contenuto, anteprimaChiesta = anteprimaChiesta)
        // Only when flag is set is the opened stream id stored on the application and logged as a
        // "live" action.
        if (flag) {
            applicazione.flussoLiveAperto = streamId
            applicazione.azione("live", "flusso $streamId")
        }
        // The redraw happens before the coroutine starts, so the page updates at once without
        // waiting for it.
        paginaLiveRidisegna(state)
        @Suppress("UNCHECKED_CAST")
        val mutableState = mutableStateOAzione as MutableState<List<*>>
        (scopeOStato as CoroutineScope).launch { caricaGuidaDi(applicazione, canale, mutableState, state) }
    }
    Unit
}
    }
}
