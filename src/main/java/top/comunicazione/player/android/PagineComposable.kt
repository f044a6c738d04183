package top.comunicazione.player.android

import androidx.compose.runtime.Composable

// Ricompone una delle pagine, scelta da `caso`.
class PagineComposable(private val applicazione: Applicazione, private val activity: MainActivity, private val caso: Int) {
    /**
     * Cases 2–4 compose the same page, as do 0 and 5, and 6 and else.
     */
    @Composable
    operator fun invoke() { when (caso) {
        0 -> PaginaPermesso(applicazione, activity)
        1 -> Ordine.PaginaScheda(applicazione, activity)
        2 -> Ordine.PaginaXxx(applicazione, activity)
        3 -> Ordine.PaginaXxx(applicazione, activity)
        4 -> Ordine.PaginaXxx(applicazione, activity)
        5 -> PaginaPermesso(applicazione, activity)
        6 -> PaginaVisualizzaTutto(applicazione, activity)
        else -> PaginaVisualizzaTutto(applicazione, activity)
    } }
}
