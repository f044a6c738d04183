/*
 * Reports whether the row at `index` is highlighted: never with touch input, otherwise only when
 * the state's zone and current row match.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.VisualizzaTuttoStato

// classId 0: riga della pagina squadra; altrimenti: griglia di "Visualizza tutto".
internal class RigaAccesa(
    private val touch: Boolean,
    private val stato: Any,
    private val index: Int,
    private val classId: Int,
) : () -> Boolean {
    override fun invoke(): Boolean = when (classId) {
        // `stato` must match `classId`, or the cast throws.
        0 -> !touch && (stato as SquadraStato).zona == SquadraStato.Zona.RIGHE && stato.riga == index
        else -> !touch && (stato as VisualizzaTuttoStato).zona == VisualizzaTuttoStato.Zona.GRIGLIA && stato.indice == index
    }
}
