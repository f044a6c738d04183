package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profilo

// Entra nel profilo; un errore restituito o un'eccezione azzerano le cifre e mostrano un avviso.
suspend fun PinProva(
    entrando: MutableState<Boolean>,
    cifre: MutableState<String>,
    app: Applicazione,
    pl: Playlist,
    p: Profilo,
) {
    // Any exception other than cancellation becomes the no-connection message; null means success.
    val errore: String? = try {
        app.entraNelProfilo(pl, p.n)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        "Nessuna connessione a internet"
    }

    // Cleared on both outcomes, before navigating or warning.
    entrando.value = false
    if (errore == null) {
        app.navigazione.vai(Pagina.DASHBOARD, false)
    } else {
        // Failure empties the digits so a new PIN can be typed.
        cifre.value = ""
        suAvviso(errore)
    }
}
