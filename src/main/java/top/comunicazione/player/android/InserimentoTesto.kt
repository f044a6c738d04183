/*
 * Handles text typed on the app's own keyboard during code sign-in: each call logs an action, then
 * stores the value as the username or the password depending on the field index.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

import top.comunicazione.player.core.CodiceStato

// Testo scritto con la tastiera dell'app: campo 0 è l'utente, l'altro la password.
class InserimentoTesto(
    private val applicazione: Applicazione,
    private val campo: Int,
    private val stato: CodiceStato,
    private val valoreUtente: MutableState<String>,
    private val valorePassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) {
        applicazione.azione("codice", "scritto ${if (campo == 0) "utente" else "password"} con la tastiera nostra")
        if (campo == 0) {
            // Only the username is trimmed; the password keeps any spaces exactly as typed.
            valoreUtente.value = v.trim()
            stato.avanti()
        } else {
            valorePassword.value = v
            stato.scrittura = false
            stato.zona = CodiceStato.Zona.ACCEDI
        }
    }
}
