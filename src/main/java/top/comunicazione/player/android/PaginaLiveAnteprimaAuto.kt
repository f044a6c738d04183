package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.MenuTelecomando

// ——————————————————————————————————————— anteprima automatica su attesa
/** Anteprima sola dopo qualche istante sul canale a fuoco nella lista. */
internal suspend fun anteprimaAutomatica(
    touchLive: Boolean,
    guidaModerno: Boolean,
    menuTc: MenuTelecomando,
    elenco: GuidaElenco,
    stato: LiveStato,
    caricando: MutableState<Boolean>,
    versione: MutableIntState,
) {
    // Carosello touch: niente anteprima automatica.
    if (touchLive) return
    // Durante il caricamento la categoria non è ancora scelta.
    if (caricando.value || guidaModerno) return
    // The checks below run after the pause, so a state change during the wait cancels the preview.
    delay(1_000)
    // Solo a riposo: nessun menù, niente schermo intero, fuoco sulla lista.
    if (menuTc.aperto || elenco.inCategorie) return
    if (stato.schermoIntero) return
    if (stato.zona != LiveStato.Zona.LISTA) return
    // Con okVivo l'istanza è già accesa.
    if (stato.okVivo) return
    if (!stato.anteprimaDaSola()) return
    val canaleAFuoco = stato.canaleAFuoco ?: return
    // Anteprima già su questo canale: niente rilancio.
    if (stato.inAnteprima?.streamId == canaleAFuoco.streamId) return
    // Canale con pin: nessuna anteprima.
    if (stato.canaleConPin(canaleAFuoco)) return
    // Reached only when focus stays on the list after the pause, with no menu, full screen, live
    // instance, repeat or pin.
    stato.anteprima(canaleAFuoco, false)
    paginaLiveRidisegna(versione)
}
