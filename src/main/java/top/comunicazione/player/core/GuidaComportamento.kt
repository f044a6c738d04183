package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

class GuidaComportamento(
    val stato: LiveStato,
    private val elenco: GuidaElenco,
) {
    /**
     * With neverEqualPolicy, writing the same value still notifies readers.
     */
    var scendendo by mutableStateOf(false, policy = neverEqualPolicy())

    /**
     * The request is consumed once. The flag is cleared before any early return, so it never stays
     * pending.
     */
    fun scesa() {
        if (!scendendo) return
        scendendo = false
        if (stato.schermoIntero) return // già a tutto schermo
        val pronto = stato.inAnteprima ?: return
        val aria = stato.categoriaAttiva
        val bobina = pronto.streamId

        // Caso 1 — il canale in anteprima è nella categoria attiva: ci si posiziona lì.
        if (aria != null) {
            // indexOfFirst returns -1 when the channel is not in the category.
            val posto = elenco.canaliDi(aria).indexOfFirst { it.streamId == bobina }
            if (posto >= 0) {
                elenco.vaiA(aria, posto)
                stato.vaiASchermoIntero()
                return
            }
        }

        // Caso 2 — si cerca la riga del canale nell'intero elenco e la sua posizione
        // nella categoria di quella riga (o la prima, se non c'è).
        val dov = elenco.righe().firstOrNull { it.canale?.streamId == bobina }
        if (dov != null) {
            val id = dov.categoria.id
            val posto = elenco.canaliDi(id).indexOfFirst { it.streamId == bobina }
            // If the channel is missing from its row's category, position 0 is used.
            elenco.vaiA(id, if (posto >= 0) posto else 0)
        }
        // Full screen is entered even when no row holds the channel.
        stato.vaiASchermoIntero()
    }

    companion object {
        val VELO = listOf(0f to 0f, 0.5f to 0f, 0.62f to 0.4f, 0.8f to 0.62f, 1f to 0.70f)
        val VELO_SINISTRA = listOf(0f to 0.55f, 0.24f to 0f)
    }
}
