/*
 * Draws the body of the "Collega una TV" page by switching on `collega.fase`: code entry (with any
 * error), a waiting message, a confirmation built from `collega.anteprima`, and the finished
 * state. The caller owns `codice`, `tastiera` and `indice`, so typed text, keyboard visibility and
 * the chosen list survive phase changes. `indice` picks the entry of `playlist` whose name fills
 * the texts and whose `playlistUsername` goes to `conferma`. `focus` is attached to one element in
 * every phase, so the caller's requester always has a target.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Collega
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Vod

/**
 * Il corpo della pagina "Collega una TV", per fase: il codice scritto sotto il QR (e l'errore),
 * l'attesa, l'anteprima della TV con la lista da collegare, il collegamento fatto. [focus] va
 * sul comando principale di ogni fase.
 */
@Composable
fun ColumnScope.CorpoCollega(
    collega: Collega, dimensione: Int, touch: Boolean, focus: FocusRequester, applicazione: Applicazione,
    playlist: List<Playlist>, codice: MutableState<String>, tastiera: MutableState<Boolean>,
    indice: MutableIntState, scope: CoroutineScope,
) {
    // `getOrNull` turns an empty `playlist` or an out-of-range `indice` into null, and then `nome`
    // becomes an empty string instead of failing.
    val lista = playlist.getOrNull(indice.intValue)
    val nome = lista?.let { Vod.getNomeVisibile(it) }.orEmpty()
    // ERRORE reuses the CODICE layout, so the error appears under the same code field and the user
    // can correct the code and retry.
    when (collega.fase) {
        Collega.Fase.CODICE, Collega.Fase.ERRORE -> {
            T("Scrivi il codice che vedi sotto il QR sulla TV", dimensione, GRIGIO)
            // Il codice scritto finora: il tocco (o OK) apre la tastiera delle cifre.
            Pulsante(codice.value.ifEmpty { "Codice del QR" }, Modifier.testTag("collega-codice"), focus) { tastiera.value = true }
            // The red error line is drawn only while `collega.errore` is non-null.
            collega.errore?.let { T(it, dimensione, Color(0xFFE50914), modifier = Modifier.testTag("collega-errore")) }
            // "Avanti" exists only after at least one character is typed. Pressing it records the
            // action first and then hands the typed code to `collega.imposta`.
            if (codice.value.isNotEmpty()) Pulsante("Avanti", Modifier.testTag("collega-avanti")) {
                applicazione.azione("collega", "avanti")
                collega.imposta(codice.value)
            }
        }
        // No button exists in CARICO and INVIO, so the message itself is made focusable and takes
        // `focus`. Without this, the requester would have no attached node in these phases.
        Collega.Fase.CARICO, Collega.Fase.INVIO -> T(
            if (collega.fase == Collega.Fase.CARICO) "Un momento…" else "Collegamento in corso…", dimensione,
            modifier = Modifier.focusRequester(focus).focusable(),
        )
        Collega.Fase.CONFERMA -> {
            val anteprima = collega.anteprima
            // If no list is selected, `{lista}` is replaced with an empty string.
            T("Collegare questa TV alla lista {lista}?".replace("{lista}", nome), dimensione, peso = 700)
            anteprima?.let { T(it.etichetta + " · " + it.brand, dimensione, GRIGIO) }
            // Con più liste si sceglie quale collegare; l'anteprima si rilegge per quella.
            if (playlist.size > 1) {
                T("La lista da collegare", dimensione, GRIGIO)
                // On touch, the button whose index equals `indice` is shown as focused to mark the
                // choice. With the remote, `null` leaves the focus state to the normal focus
                // system.
                playlist.forEachIndexed { i, p ->
                    Pulsante(Vod.getNomeVisibile(p), Modifier.testTag("collega-lista-$i"), focused = if (touch) i == indice.intValue else null) { indice.intValue = i }
                }
            }
            // The count appears only when both values are known. For example, `usati` 2 and
            // `limite` 3 gives "2 dispositivi su 3".
            if (anteprima?.usati != null && anteprima.limite != null) {
                T("{usati} dispositivi su {limite}".replace("{usati}", "${anteprima.usati}").replace("{limite}", "${anteprima.limite}"), dimensione, GRIGIO)
            }
            // `giaSullaTv` is checked first, so a list already on this TV shows the password note
            // even when `libero` is false. In the red warning, a null `limite` is shown as 0.
            if (anteprima?.giaSullaTv == true) T("La lista è già su questa TV: si aggiorna solo la password", dimensione, GRIGIO)
            else if (anteprima?.libero == false) T("Questa lista è già su {limite} dispositivi: togline uno prima di collegare la TV".replace("{limite}", "${anteprima.limite ?: 0}"), dimensione, Color(0xFFE50914))
            // The button is disabled only when `libero` is exactly false and `giaSullaTv` is not
            // true. A missing `anteprima`, or a null `libero`, leaves it enabled.
            Pulsante("Collega", Modifier.testTag("collega-conferma"), focus, abilitato = anteprima?.libero != false || anteprima.giaSullaTv) {
                applicazione.azione("collega", "conferma")
                // `conferma` is suspending, so it runs in the caller's `scope`. It receives the
                // selected list's username (null when there is no list) and two null arguments.
                scope.launch { collega.conferma(lista?.playlistUsername, null, null) }
            }
        }
        Collega.Fase.FATTO -> {
            T("TV collegata", dimensione, peso = 700, modifier = Modifier.testTag("collega-fatto"))
            T("La TV sta entrando con la lista {lista}. Se non entra entro qualche minuto, rifai il QR dalla TV.".replace("{lista}", nome), dimensione, GRIGIO)
            // "Chiudi" leaves the page through the app's normal back navigation.
            Pulsante("Chiudi", Modifier.testTag("collega-chiudi"), focus) { applicazione.indietro() }
        }
    }
}
