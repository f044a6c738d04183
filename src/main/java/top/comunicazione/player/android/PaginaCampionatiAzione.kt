/*
 * One callable object drives directional navigation over a shared CampionatiStato. The menu list
 * is indexed by voceMenu. The grid is split into sections: sezione picks the section, indice picks
 * the cell inside it, and cells are laid out perRiga per row. There is also a button zone. Each
 * move increments mosse, changes at most the zone or the selection, then calls segna. Ids outside
 * 0 to 7 return stato.passi.ultimoRipetuto.
 */
package top.comunicazione.player.android

// Azioni di PaginaCampionati, impacchettate in una sola classe: classId sceglie quale
// lambda replicare. Le lambda pari leggono la zona attiva; le dispari spostano la
// selezione (su, giù, sinistra, destra) e restituiscono Unit.
class PaginaCampionatiAzione(
    private val stato: CampionatiStato,
    private val classId: Int,
) : () -> Any? {

override fun invoke(): Any? {
    return when (classId) {
        0 -> stato.zona

        1 -> {
            // Counted even when the current zone turns the move into a no-op.
            stato.mosse += 1
            when (stato.zona) {
                CampionatiStato.Zona.MENU ->
                    stato.voceMenu = (stato.voceMenu - 1).coerceAtLeast(0)
                CampionatiStato.Zona.GRIGLIA ->
                    if (stato.indice >= stato.perRiga) {
                        stato.indice -= stato.perRiga
                    } else if (stato.sezione > 0) {
                        val colonna = stato.indice % stato.perRiga
                        stato.sezione -= 1
                        // Lands on the last row of the previous section. With perRiga 4, column 2
                        // and ten cells this gives 4*2+2 = 10, clamped to 9, the last cell.
                        stato.indice = (stato.perRiga * ((stato.n() - 1) / stato.perRiga) + colonna)
                            .coerceAtMost(stato.n() - 1)
                    }
                CampionatiStato.Zona.TASTO -> {}
            }
            stato.segna()
            Unit
        }

        2 -> stato.zona

        3 -> {
            stato.mosse += 1
            when (stato.zona) {
                CampionatiStato.Zona.MENU ->
                    stato.voceMenu = (stato.voceMenu + 1).coerceAtMost((stato.nVoci - 1).coerceAtLeast(0))
                CampionatiStato.Zona.GRIGLIA -> {
                    val riga = stato.indice / stato.perRiga
                    // The row count is rounded up: ten cells with perRiga 4 give 9/4+1 = 3 rows.
                    val righeSezione = (stato.n() - 1) / stato.perRiga + 1
                    if (riga < righeSezione - 1) stato.indice = (stato.indice + stato.perRiga).coerceAtMost(stato.n() - 1)
                    else if (stato.sezione < stato.squadre.size - 1) {
                        val colonna = stato.indice % stato.perRiga
                        stato.sezione += 1
                        // Enters the next section on its first row in the same column, clamped if
                        // that section has fewer cells.
                        stato.indice = colonna.coerceAtMost(stato.n() - 1)
                    }
                }
                CampionatiStato.Zona.TASTO -> {}
            }
            stato.segna()
            Unit
        }

        4 -> stato.zona

        5 -> {
            stato.mosse += 1
            when (stato.zona) {
                // Moving left from the first column leaves the grid for the menu.
                CampionatiStato.Zona.GRIGLIA ->
                    if (stato.indice % stato.perRiga > 0) stato.indice -= 1
                    else stato.zona = CampionatiStato.Zona.MENU
                CampionatiStato.Zona.TASTO -> stato.zona = CampionatiStato.Zona.MENU
                else -> {}
            }
            stato.segna()
            Unit
        }

        6 -> stato.zona

        7 -> {
            stato.mosse += 1
            when (stato.zona) {
                CampionatiStato.Zona.MENU ->
                    stato.zona = if (stato.squadre.isNotEmpty()) CampionatiStato.Zona.GRIGLIA else CampionatiStato.Zona.TASTO
                CampionatiStato.Zona.GRIGLIA ->
                    if (stato.indice % stato.perRiga < stato.perRiga - 1 && stato.indice < stato.n() - 1) stato.indice += 1
                else -> {}
            }
            stato.segna()
            Unit
        }

        else -> stato.passi.ultimoRipetuto
    }
}
}
