/*
 * Bundles three live-page actions chosen by variante: 0 toggles the heart on the stream in
 * preview, 1 retries the active category, and any other value opens the preview full screen. Each
 * one logs through applicazione first and finishes by handing the shared ridisegna state to a
 * helper.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState

import top.comunicazione.player.core.LiveStato

class PaginaLiveKtExternalSyntheticLambda22(
    @JvmField val applicazione: Applicazione,
    @JvmField val stato: LiveStato,
    @JvmField val ridisegna: MutableIntState,
    // selects which of the merged actions runs
    @JvmField val variante: Int
) : Function0<Unit> {

    /**
     * Takes the same values in a different order and always selects variante 0, the heart action.
     */
    constructor(stato: LiveStato, applicazione: Applicazione, ridisegna: MutableIntState) :
        this(applicazione, stato, ridisegna, 0)

    override fun invoke() {
        when (variante) {
            0 -> {
                val inAnteprima = stato.inAnteprima
                // With nothing in preview, only the log and the heart are skipped; ridisegna is
                // still handed on below.
                if (inAnteprima != null) {
                    applicazione.azione("live", "osd cuore " + inAnteprima.streamId)
                    stato.toccaCuore(inAnteprima)
                }
                paginaLiveRidisegna(ridisegna)
            }
            1 -> {
                applicazione.azione("live", "riprova " + stato.categoriaAttiva)
                val categoriaAttiva = stato.categoriaAttiva
                // Retries only when the recorded failing category is the active one: an active
                // category C whose error is recorded as C is reopened with the true flag, while a
                // null active category or an error on another category leaves only the log.
                if (categoriaAttiva != null && stato.erroreCategoria == categoriaAttiva) {
                    stato.apri(categoriaAttiva, true)
                }
                paginaLiveRidisegna(ridisegna)
            }
            else -> {
                applicazione.azione("xxx", "tap anteprima")
                // The request callback runs before vaiASchermoIntero, so its effects come first.
                stato.suRichiesta.invoke()
                stato.vaiASchermoIntero()
                Ordine.Xxxridisegna(ridisegna)
            }
        }
    }
}
