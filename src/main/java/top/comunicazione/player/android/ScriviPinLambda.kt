/*
 * Turns typed PIN input into a one-argument function. Each call passes the text, together with the
 * captured digits, title, lockout state, playlist, profile, attempt counter, scope and
 * application, to Ordine.paginaPinProfiloScrivi.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.PinAvvioStato
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.TentativiPin

/**
 * Implementing Function1<String, Unit> lets an instance be passed wherever a (String) -> Unit
 * callback is expected, such as a keypad's suTasto.
 */
class ScriviPinLambda(
    private val kind: Int,
    private val stato: PinAvvioStato,
    private val cifre: MutableState<String>,
    private val pl: Playlist?,
    private val tentativi: TentativiPin,
    private val p: Profilo,
    private val scope: CoroutineScope,
    private val entrando: MutableState<Boolean>,
    private val app: Applicazione,
    private val titolo: MutableState<String>,
) : Function1<String, Unit> {
    /**
     * pl may be null here, unlike in PinCifreAttesa, and it is passed on unchanged.
     */
    override fun invoke(testo: String) {
        when (kind) {
            0 -> {
                Ordine.paginaPinProfiloScrivi(
                    cifre,
                    entrando,
                    titolo,
                    testo,
                    scope,
                    app,
                    stato,
                    pl,
                    p,
                    tentativi,
                )
            }

            else -> {
                Ordine.paginaPinProfiloScrivi(
                    cifre,
                    entrando,
                    titolo,
                    testo,
                    scope,
                    app,
                    stato,
                    pl,
                    p,
                    tentativi,
                )
            }
        }
    }
}
