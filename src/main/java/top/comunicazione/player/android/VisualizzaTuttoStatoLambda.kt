/*
 * Runs one action on the shared view-all state, chosen by classId. Ids 0, 2, 4 and 7 return the
 * current focus zone, 10 returns the last repeated step, and 8 and 9 close the modal. Ids 1, 3, 5
 * and 6 move focus down, left, right and up across the grid, order, pills and menu zones. Grid
 * focus is a row-major index over n items with colonne per row.
 */
package top.comunicazione.player.android

class VisualizzaTuttoStatoLambda(private val stato: top.comunicazione.player.core.VisualizzaTuttoStato, private val classId: Int) : () -> Any? {
        override fun invoke(): Any? {
        return when (classId) {
            0 -> stato.zona
            // Move down
            1 -> {
                // A move does nothing while a modal is open and does not count toward mosse.
                if (stato.modale != null) Unit
                else {
                    stato.mosse++
                    when (stato.zona) {
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.GRIGLIA -> {
                            val sotto = stato.indice + stato.colonne
                            when {
                                // If the cell below is past the end but a lower, partial row
                                // exists, focus jumps to the last item: n=7, colonne=3, indice=5
                                // gives sotto=8, row 2 > row 1, so indice=6.
                                sotto <= stato.n - 1 -> stato.indice = sotto
                                ((stato.n - 1) / stato.colonne) > (stato.indice / stato.colonne) -> stato.indice = stato.n - 1
                            }
                        }
                        // Entering the grid from above keeps the previous indice.
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.ORDINE, top.comunicazione.player.core.VisualizzaTuttoStato.Zona.PILLOLE -> stato.zona = top.comunicazione.player.core.VisualizzaTuttoStato.Zona.GRIGLIA
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.MENU -> {}
                    }
                    Unit
                }
            }
            2 -> stato.zona
            // Move left
            3 -> {
                if (stato.modale != null) Unit
                else {
                    stato.mosse++
                    when (stato.zona) {
                        // Only the first column (indice % colonne == 0) leaves the grid, going to
                        // the menu.
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.GRIGLIA -> if ((stato.indice % stato.colonne) > 0) stato.indice = stato.indice - 1 else stato.zona = top.comunicazione.player.core.VisualizzaTuttoStato.Zona.MENU
                        // Order skips the pills and goes to the menu when there are no pills.
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.ORDINE -> stato.zona = if (stato.nPillole > 0) top.comunicazione.player.core.VisualizzaTuttoStato.Zona.PILLOLE else top.comunicazione.player.core.VisualizzaTuttoStato.Zona.MENU
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.PILLOLE -> stato.zona = top.comunicazione.player.core.VisualizzaTuttoStato.Zona.MENU
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.MENU -> {}
                    }
                    Unit
                }
            }
            4 -> stato.zona
            // Move right
            5 -> {
                if (stato.modale != null) Unit
                else {
                    stato.mosse++
                    when (stato.zona) {
                        // The move stays inside the row and stops at the last item: n=7,
                        // colonne=3, indice=6 stays because 7 > 6.
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.GRIGLIA -> if ((stato.indice % stato.colonne) < (stato.colonne - 1) && stato.indice + 1 <= stato.n - 1) stato.indice = stato.indice + 1
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.ORDINE -> {}
                        // Pills are the target only when the grid is empty.
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.MENU -> stato.zona = if (stato.nPillole > 0 && stato.n == 0) top.comunicazione.player.core.VisualizzaTuttoStato.Zona.PILLOLE else top.comunicazione.player.core.VisualizzaTuttoStato.Zona.GRIGLIA
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.PILLOLE -> stato.zona = top.comunicazione.player.core.VisualizzaTuttoStato.Zona.ORDINE
                    }
                    Unit
                }
            }
            // Move up
            6 -> {
                if (stato.modale != null) Unit
                else {
                    stato.mosse++
                    when (stato.zona) {
                        // Only the top row leaves the grid, going to the pills if any exist,
                        // otherwise to the order zone.
                        top.comunicazione.player.core.VisualizzaTuttoStato.Zona.GRIGLIA -> if ((stato.indice / stato.colonne) > 0) stato.indice = stato.indice - stato.colonne else stato.zona = if (stato.nPillole > 0) top.comunicazione.player.core.VisualizzaTuttoStato.Zona.PILLOLE else top.comunicazione.player.core.VisualizzaTuttoStato.Zona.ORDINE
                        else -> {}
                    }
                    Unit
                }
            }
            7 -> stato.zona
            8 -> stato.chiudiModale()
            9 -> stato.chiudiModale()
            10 -> stato.passi.ultimoRipetuto
            // Index of the first item in the selected grid row, 0 outside the grid
            else -> if (stato.zona == top.comunicazione.player.core.VisualizzaTuttoStato.Zona.ORDINE || stato.zona == top.comunicazione.player.core.VisualizzaTuttoStato.Zona.PILLOLE) 0 else (stato.indice / stato.colonne) * stato.colonne
        }
        }
        }
