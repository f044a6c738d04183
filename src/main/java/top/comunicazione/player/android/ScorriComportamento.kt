package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.LiveStato

// Corpo del LaunchedEffect che dà il via al «velo»: dopo 5s, se c'è ancora un'anteprima e non si è
// a schermo intero, la finestra scende. Un'uscita in corso (`popupUscita`) blocca il velo.
internal suspend fun scorriComportamento(
    guidaModerno: Boolean,
    touchLive: Boolean,
    stato: LiveStato,
    app: Applicazione,
    comp: GuidaComportamento,
    caricando: MutableState<Boolean>,
    versione: MutableIntState
) {
    if (!guidaModerno || touchLive || caricando.value) return
    if (stato.schermoIntero) return
    // After the delay only the popup and the preview state are checked again; stato.schermoIntero
    // is not rechecked.
    delay(5000)
    if (!app.navigazione.popupUscita) {
        val statoComp = stato
        if (statoComp.inAnteprima != null && !statoComp.schermoIntero && !comp.scendendo) {
            // Setting scendendo before redrawing keeps a later run from starting the descent a
            // second time.
            comp.scendendo = true
            paginaLiveRidisegna(versione)
        }
    }
}
