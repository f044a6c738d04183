package top.comunicazione.player.android

import androidx.compose.runtime.Composable

// Contenuto componibile della pagina xxx.
@Composable
private fun Xxx(
    applicazione: Applicazione,
    activity: MainActivity,
    touch: Boolean,
    scalaPagina: Float,
) {
    // Ordine.Xxx builds the whole page from these arguments unchanged.
    Ordine.Xxx(applicazione, activity, touch, scalaPagina)
}
