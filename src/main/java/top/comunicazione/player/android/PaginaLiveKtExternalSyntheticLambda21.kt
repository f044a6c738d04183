/*
 * Handles a tap on the live page's search entry by logging the action, raising a flag its creator
 * can read, then navigating to the search page; every value of variante does exactly the same.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Pagina

class PaginaLiveKtExternalSyntheticLambda21(
    @JvmField val applicazione: Applicazione,
    @JvmField val ricercaToccata: BooleanArray,
    // selects which of the merged actions runs
    @JvmField val variante: Int
) : Function0<Unit> {

    override fun invoke() {
        when (variante) {
            0 -> {
                applicazione.azione("live", "tap ricerca")
                // The one-element array is shared with whoever built this action, so writing index
                // 0 lets the tap be seen after invoke returns; an empty array would throw here.
                ricercaToccata[0] = true
                applicazione.navigazione.vai(Pagina.CERCA, false)
            }
            else -> {
                applicazione.azione("live", "tap ricerca")
                ricercaToccata[0] = true
                applicazione.navigazione.vai(Pagina.CERCA, false)
            }
        }
    }
}
