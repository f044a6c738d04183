package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.CodiceStato

/**
 * I tasti del telecomando sulla pagina del codice (PagineLambda4 li installa): su e giù passano
 * da una zona all'altra, OK scrive nel campo, commuta la privacy, accede o apre la registrazione.
 * Mentre si scrive i tasti vanno alla tastiera.
 */
@Suppress("UNCHECKED_CAST")
class PagineLambda11(
    val stato: CodiceStato,
    val applicazione: Applicazione,
    val tastiera: SoftwareKeyboardController,
    val owner: FocusManager,
    val scope: CoroutineScope,
    val utente: MutableState<*>,
    val password: MutableState<*>,
    val privacy: MutableState<*>,
    val inCorso: MutableState<*>,
) : (KeyEvent) -> Boolean {
    override fun invoke(evento: KeyEvent): Boolean {
        if (evento.action != KeyEvent.ACTION_DOWN || stato.scrittura) return false
        val zone = CodiceStato.Zona.values()
        when (evento.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> stato.zona = zone[(stato.zona.ordinal - 1).coerceAtLeast(0)]
            KeyEvent.KEYCODE_DPAD_DOWN -> stato.zona = zone[(stato.zona.ordinal + 1).coerceAtMost(zone.size - 1)]
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> when (stato.zona) {
                CodiceStato.Zona.UTENTE, CodiceStato.Zona.PASSWORD -> stato.scrittura = true
                CodiceStato.Zona.PRIVACY -> privacyCommuta(privacy as MutableState<Boolean>, applicazione)
                CodiceStato.Zona.ACCEDI -> {
                    chiudiScrittura(tastiera, owner)
                    accedi(applicazione, scope, utente as MutableState<String>, password as MutableState<String>, inCorso as MutableState<Boolean>)
                }
                CodiceStato.Zona.ESCI -> PagineAzioni(applicazione, 10)()
            }
            else -> return false
        }
        return true
    }
}
