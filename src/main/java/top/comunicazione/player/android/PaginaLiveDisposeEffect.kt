package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.LiveStato.Zona
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.RitornoLista.Ritorno

/**
 * [DisposableEffectResult] della pagina Live: su `dispose()`, se si sta uscendo verso `CERCA`,
 * salva in [Applicazione.ritornoLista] la posizione a cui tornare nella lista canali.
 */
internal class PaginaLiveDisposeEffect(
    private val guidaModerno: Boolean,
    private val perCanale: BooleanArray,
    private val dallaPillola: BooleanArray,
    private val app: Applicazione,
    private val stato: LiveStato,
) : DisposableEffectResult {
    override fun dispose() {
        // The flags are read through [0] at dispose time, so later changes made through the shared
        // arrays count. Nothing is saved in modern guide mode, or when leaving per channel without
        // the pill.
        if (!guidaModerno && (!perCanale[0] || dallaPillola[0]) &&
            app.navigazione.corrente == Pagina.CERCA
        ) {
            // Il canale in anteprima vale solo se è ancora presente nella lista.
            val streamId =
                stato.inAnteprima?.streamId?.takeIf { id -> stato.lista.any { it.streamId == id } }
            // Senza anteprima valida si ripiega sul canale a fuoco nella lista, altrimenti "-".
            val idRitorno = streamId
                ?: (if (stato.zona == Zona.LISTA) stato.canaleAFuoco?.streamId else null)
                ?: "-"
            // The last argument is true only when the listed preview channel was used, not the
            // focused-channel or "-" fallback.
            app.ritornoLista = Ritorno(
                "live",
                stato.categoriaAttiva,
                idRitorno,
                dallaPillola[0],
                streamId != null,
            )
        }
    }
}
