package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import top.comunicazione.player.core.MenuTelecomando

// Il pulsante dei puntini nell'intestazione: senza menu da telecomando e
// fuori dal tocco si mostra PuntiniGestione, altrimenti PuntiniIntestazione
// che apre il menu.
@Composable
internal fun IntestazionePuntini(inIntestazione: Boolean, menuTc: MenuTelecomando?, touch: Boolean,
                                 menu: List<VoceMenu>, bloccato: Boolean, elemento: MenuTelecomando.Elemento?,
                                 chiusoA: MutableState<Boolean>, menuAperto: MutableState<Boolean>) {
    if (menuTc == null && !touch) PuntiniGestione(menu, bloccato)
    else PuntiniIntestazione(inIntestazione && elemento == MenuTelecomando.Elemento.PUNTINI, bloccato,
        remember {
            {
                // The lambda is remembered without keys, so it keeps the first chiusoA and
                // menuAperto objects; different state objects passed later are never written.
                chiusoA.value = false
                menuAperto.value = true
            }
        })
}
