/*
 * Saves an edited profile draft through the app, then updates the pending edit and the notices to
 * match the returned status. Status 200 gives an expected type, the current profile's or else the
 * draft's; any other status gives null and a warning.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profilo

internal suspend fun salvaProfiloXxx(
    app: Applicazione,
    playlist: Playlist,
    bozza: GestioneProfili.Bozza,
    stato: CategorieStato,
    xxxInCorso: MutableState<Boolean>,
    ap: Applicazione.CategorieAperte,
    profilo: Profilo,
    giro: MutableIntState,
) {
    val r = app.salvaProfilo(playlist, GestioneProfili.richiesta("modifica", bozza, null, false))
    val http = r.stato
    // Reset as soon as the save returns, so the flag clears whatever the outcome.
    xxxInCorso.value = false
    // For example, status 200 with no current profile gives bozza.tipo, and status 500 gives null.
    val tipoAtteso = if (http == 200) Ordine.profilo(app, ap)?.tipo ?: bozza.tipo else null
    // Aggiorna la modifica in corso se riguarda la stessa lista e lo stesso profilo.
    if (tipoAtteso != null) {
        val modifica = app.modificaProfilo
        if (modifica != null && modifica.lista == ap.lista) {
            val n = modifica.bozza?.n
            if (n != null && n == profilo.n) {
                // Keeps the same list, copies the draft with the new type, and sets both flags to
                // false.
                app.modificaProfilo = Applicazione.ModificaProfilo(
                    modifica.lista, modifica.bozza?.copy(tipo = tipoAtteso), false, false,
                )
            }
        }
    }
    // Senza esito positivo mostra un avviso; altrimenti, se il tipo non è "adulto_xxx", nasconde la nota.
    if (tipoAtteso == null) {
        suAvviso(GestioneProfili.testo(r.codice, http))
    } else if (tipoAtteso != "adulto_xxx") {
        MenuLaterale.xxxNota = false
    }
    giro.intValue = giro.intValue + 1
    stato.stringi()
}
