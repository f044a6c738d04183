/*
 * Clears a profile's history or favourites through app.cancella and turns the returned status
 * string into a user message.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.GestioneProfili

// Cancella cronologia o preferiti del profilo e avvisa dell'esito.
internal suspend fun cancellaDatiProfilo(
    app: Applicazione,
    tipo: String,
    bozza: MutableState<GestioneProfili.Bozza>
) {
    // Without a profile number in the draft nothing is cleared and no message is shown.
    val n = bozza.value.n ?: return
    val r = app.cancella(tipo, n)
    // E.g. "in coda" means done locally with server sync pending, while any unrecognised result is
    // reported as failure.
    val msg = when {
        r.startsWith("azzerata") || r == "solo locale" ->
            if (tipo == "cronologia") "Cronologia cancellata" else "Preferiti cancellati"
        r == "in coda" -> "Fatto qui; sul server appena torna la connessione"
        else -> "Non riuscito: riprova"
    }
    suAvviso(msg)
}
