package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.PilloleGenere
import top.comunicazione.player.core.VisualizzaTuttoStato

internal fun aggiornaSorgente(
    stato: VisualizzaTuttoStato,
    richiesta: VisualizzaTutto.Richiesta,
    app: Applicazione,
    pillole: MutableState<List<PilloleGenere.Pillola>>,
    sorgenteState: MutableState<VisualizzaTutto.Sorgente?>,
) {
    // An index outside the current list, such as before any pills are loaded, leaves the source
    // unchanged.
    val p = pillole.value.getOrNull(stato.pillola) ?: return
    val nuovo = if (p.categoria != null) {
        // Pastilla de categoría: su sección, o la de la petición si no tiene.
        VisualizzaTutto.Sorgente(
            serverId = null, categoria = p.categoria,
            sezione = p.sezione ?: richiesta.sezione, nome = p.nome,
        )
    } else {
        VisualizzaTutto.Sorgente(
            serverId = p.id, categoria = null,
            sezione = richiesta.sezione, nome = p.nome,
        )
    }
    // Logging and the assignment happen only when the new source differs, so selecting the same
    // pill again logs nothing.
    if (nuovo != sorgenteState.value) {
        app.azione("tutto", "pillola ${p.id}")
        sorgenteState.value = nuovo
    }
}
