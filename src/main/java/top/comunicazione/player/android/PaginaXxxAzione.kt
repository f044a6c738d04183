/*
 * Holds one of three two-argument actions, with kind fixed by whichever public constructor built
 * it; invoke casts its untyped arguments and fields to the types that kind expects. Kind 0 opens a
 * Canale either through the external player or through Riproduttore, recording the open stream.
 * Kinds 1 and 2 move focus to a keyboard and press the cell at the given row and column, then
 * either start voice input or apply the focused key to a text MutableState.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Vod

/**
 * Azioni a due argomenti, scelte da `kind`: 0 apre un canale live (player esterno o
 * riproduttore interno), 1 tocco sulla tastiera di Cerca, 2 tocco sulla tastiera della Home.
 */
class PaginaXxxAzione private constructor(
    private val applicazione: Applicazione,
    private val stato: Any?,
    private val esecutore: Any?,
    private val state: MutableState<*>,
    private val kind: Int,
) : (Any?, Any?) -> Unit {

    /**
     * Live-channel action, kind 0, with the Riproduttore stored as esecutore.
     */
    constructor(
        applicazione: Applicazione,
        stato: LiveStato,
        riproduttore: Riproduttore,
        state: MutableIntState,
    ) : this(applicazione, stato, riproduttore, state, 0)

    /**
     * Cerca keyboard action, kind 1, with the voice callback stored as esecutore.
     */
    constructor(
        stato: CercaStato,
        applicazione: Applicazione,
        function: () -> Unit,
        state: MutableState<String>,
    ) : this(applicazione, stato, function, state, 1)

    /**
     * Home keyboard action, handled by the else branch of invoke.
     */
    constructor(
        stato: HomeStato,
        function: () -> Unit,
        applicazione: Applicazione,
        state: MutableState<String>,
    ) : this(applicazione, stato, function, state, 2)

    /**
     * Arguments whose types do not match the kind fail with ClassCastException at the casts below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(okTocca: Any?, leggiVoce: Any?) {
        when (kind) {
            0 -> {
                val canale = okTocca as Canale
                val nome = leggiVoce as String
                val stato = this.stato as LiveStato
                val riproduttore = esecutore as Riproduttore
                val versione = state as MutableIntState
                // On the external player path the preview is cleared and flussoLiveAperto is left
                // untouched.
                if (applicazione.archivio.playerEsterno()) {
                    applicazione.apriEsterno(nome); stato.inAnteprima = null; Ordine.Xxxridisegna(versione)
                } else {
                    riproduttore.apri(
                        nome, true,
                        contenuto = ErrorePlayer.Contenuto("live", canale.streamId, canale.nome),
                        anteprimaChiesta = stato.anteprimaChiesta,
                    )
                    // Set only on the internal path, from the same streamId passed in contenuto.
                    applicazione.flussoLiveAperto = canale.streamId
                    applicazione.azione("xxx", "flusso ${canale.streamId}")
                    Ordine.Xxxridisegna(versione)
                }
            }

            1 -> {
                val riga = okTocca as Int
                val colonna = leggiVoce as Int
                val stato = this.stato as CercaStato
                val onParla = esecutore as () -> Unit
                val state = this.state as MutableState<String>
                stato.zona = CercaStato.Zona.TASTIERA
                stato.tastiera.tocca(riga, colonna)
                // The key read after tocca decides the effect: the string "voce" logs and starts
                // speech, and any other key is applied to the current text and written through
                // Ordine.scrivi.
                when (val v = stato.tastiera.tastoAFuoco) {
                    "voce" -> {
                        applicazione.azione("ricerca", "voce"); onParla.invoke()
                    }

                    else -> Ordine.scrivi(applicazione, state, Vod.applica(state.value, v))
                }
            }

            else -> {
                val riga = okTocca as Int
                val colonna = leggiVoce as Int
                val stato = this.stato as HomeStato
                val onParla = esecutore as () -> Unit
                val state = this.state as MutableState<String>
                stato.zona = HomeStato.Zona.TASTIERA
                stato.tastiera.tocca(riga, colonna)
                // Unlike kind 1, the Home branch counts the move, clears ingressoInAttesa, and
                // starts speech without logging.
                stato.mosse++
                stato.ingressoInAttesa = false
                when (val v = stato.tastiera.tastoAFuoco) {
                    "voce" -> onParla.invoke()
                    else -> {
                        // The new text is written straight into the state and mirrored into
                        // applicazione.homeRicerca.
                        state.value = Vod.applica(state.value, v)
                        applicazione.homeRicerca = state.value
                    }
                }
            }
        }
    }
}
