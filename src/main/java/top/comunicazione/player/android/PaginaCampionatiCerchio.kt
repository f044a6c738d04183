package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Squadre.Squadra

// Ridisegno di uno dei cerchi della sezione CAMPIONATI: il metodo invoke richiama
// CerchioCampionato con i valori catturati.
class PaginaCampionatiCerchio(
    private val squadra: Squadra,
    private val numero: Int,
    private val totale: Int,
    private val selezionato: Boolean,
    private val attivo: Boolean,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {

@Composable
override fun invoke() {
    // All arguments are fixed at construction, so a different selection needs a new instance.
    CerchioCampionato(squadra, numero, totale, selezionato, attivo, onClick)
}
}
