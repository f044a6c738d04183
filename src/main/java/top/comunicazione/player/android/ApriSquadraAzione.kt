/*
 * Moves the cursor onto the chosen team, counts the move and marks the state before opening it, so
 * the grid shows the chosen team as focused.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Squadre

internal class ApriSquadraAzione(
    private val stato: CampionatiStato,
    private val voce: CampionatoVoce,
    private val indice: Int,
    private val squadra: Squadre.Squadra,
    private val applicazione: Applicazione,
    private val touch: Boolean,
) : (() -> Unit) {
    override fun invoke(): Unit {
        // Il cursore va sulla squadra scelta prima di aprirla.
        stato.zona = CampionatiStato.Zona.GRIGLIA
        // With no loaded lists the bound falls to 0 instead of -1, so coerceIn never gets an empty
        // range and throws.
        stato.sezione = voce.sezione.coerceIn(0, (stato.squadre.size - 1).coerceAtLeast(0))
        stato.indice = indice.coerceIn(0, (stato.n() - 1).coerceAtLeast(0))
        stato.mosse++
        stato.segna()
        apriSquadra(applicazione, touch, squadra)
    }
}
