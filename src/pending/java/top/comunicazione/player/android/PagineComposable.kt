package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Ricompone una delle pagine, scelta da `caso`.
class PagineComposable(private val applicazione: Applicazione, private val activity: MainActivity, private val caso: Int) : (Any?, Any?) -> Unit {
    /**
     * p1 must be the Composer and p2 is ignored. Cases 2–4 compose the same page, as do 0 and 5,
     * and 6 and else. Only case 1 passes flags 385.
     */
    override fun invoke(p1: Any?, p2: Any?) { val x = p1 as Composer; when (caso) {
        0 -> PaginaPermesso(applicazione, activity, x, updateChangedFlags(1))
        1 -> Ordine.PaginaScheda(applicazione, activity, x, updateChangedFlags(385))
        2 -> Ordine.PaginaXxx(applicazione, activity, x, updateChangedFlags(1))
        3 -> Ordine.PaginaXxx(applicazione, activity, x, updateChangedFlags(1))
        4 -> Ordine.PaginaXxx(applicazione, activity, x, updateChangedFlags(1))
        5 -> PaginaPermesso(applicazione, activity, x, updateChangedFlags(1))
        6 -> PaginaVisualizzaTutto(applicazione, activity, x, updateChangedFlags(1))
        else -> PaginaVisualizzaTutto(applicazione, activity, x, updateChangedFlags(1))
    } }
}
