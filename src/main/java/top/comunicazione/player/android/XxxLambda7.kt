package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxStato

internal suspend fun xxxLambda7(
    touch: Boolean,
    stato: XxxStato,
    live: LiveStato,
    app: Applicazione,
    comp: GuidaComportamento,
    liveCaricata: MutableState<Boolean>,
    versione: MutableIntState
) {
    // Senza touch, sulla scheda LIVE con l'anteprima caricata e non a
    // schermo intero, dopo 5 secondi l'anteprima comincia a scendere.
    if (touch) return
    if (stato.scheda != XxxStato.Scheda.LIVE) return
    if (live.schermoIntero || !liveCaricata.value || live.inAnteprima == null) return
    // delay is cancellable: if the coroutine is cancelled during the wait, nothing below runs.
    delay(5000L)
    // Con il popup di uscita aperto il player resta com'è.
    if (!app.navigazione.popupUscita) {
        // Rechecked because preview and full screen may have changed during the five seconds.
        val statoComp = live
        // The scendendo check keeps the descent from starting twice.
        if (statoComp.inAnteprima != null && !statoComp.schermoIntero && !comp.scendendo) {
            comp.scendendo = true
            Ordine.Xxxridisegna(versione)
        }
    }
}
