/*
 * Submits a complete four-digit PIN through Ordine.paginaPinProfiloProva after a short pause.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import top.comunicazione.player.core.PinAvvioStato
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.TentativiPin

// Dopo la quarta cifra attende un attimo, poi prova il PIN se è ancora completo.
suspend fun PinCifreAttesa(
    cifre: MutableState<String>,
    pl: Playlist,
    tentativi: TentativiPin,
    p: Profilo,
    scope: CoroutineScope,
    stato: PinAvvioStato,
    entrando: MutableState<Boolean>,
    app: Applicazione,
    titolo: MutableState<String>,
) {
    // Any length other than four returns at once, with no pause.
    if (cifre.value.length != 4) return

    delay(150L)

    // The length is checked again after the 150 ms pause because cifre is shared state. If a digit
    // was deleted in the meantime, nothing is submitted.
    if (cifre.value.length == 4) {
        Ordine.paginaPinProfiloProva(
            entrando,
            cifre,
            titolo,
            cifre.value,
            scope,
            app,
            stato,
            pl,
            p,
            tentativi,
        )
    }
}
