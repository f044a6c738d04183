/*
 * Passes the entered code to suEsito only when exactly four digits are present, after a 150 ms
 * pause.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun verificaCifre(suEsito: (String?) -> Unit, cifre: MutableState<String>): Unit {
    if (cifre.value.length == 4) {
        delay(150L)
        suEsito(cifre.value)
    }
}
