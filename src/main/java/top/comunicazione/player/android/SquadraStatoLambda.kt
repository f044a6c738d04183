/*
 * Reads and moves a selection kept in a shared SquadraStato, one action per value of name. Cases
 * 0, 2, 4 and 6 return the current zona. Cases 1, 3, 5 and 7 first increment mosse, then,
 * depending on the ordinal of zona, step voceMenu, riga or the column stored for the current row,
 * clamping at the edges or switching zona. Case 8 returns passi.ultimoRipetuto; any other name
 * returns riga while in RIGHE and -1 otherwise.
 */
package top.comunicazione.player.android

class SquadraStatoLambda(
    val stato: SquadraStato,
    val name: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (name) {
            0 -> stato.zona
            1 -> {
                // mosse counts every such call, even one that changes nothing else.
                stato.mosse += 1
                when (stato.zona.ordinal) {
                    0 -> {
                        val voceMenu = stato.voceMenu - 1
                        // Clamped at 0, so a voceMenu of 0 stays 0.
                        stato.voceMenu = if (voceMenu >= 0) voceMenu else 0
                    }
                    1 -> if (stato.riga > 0) stato.riga -= 1
                }
                Unit
            }
            2 -> stato.zona
            3 -> {
                stato.mosse += 1
                when (stato.zona.ordinal) {
                    0 -> {
                        val voceMenu = stato.voceMenu + 1
                        // With nVoci 5, max is 4 and voceMenu stops there; with nVoci 0, max is 0,
                        // so voceMenu is set to 0.
                        val max = (stato.nVoci - 1).coerceAtLeast(0)
                        stato.voceMenu = if (voceMenu > max) max else voceMenu
                    }
                    1 -> {
                        // riga stops at the last index of lunghezze; an empty lunghezze leaves it
                        // unchanged.
                        if (stato.riga < stato.lunghezze.size - 1) {
                            stato.riga += 1
                        }
                    }
                }
                Unit
            }
            4 -> stato.zona
            5 -> {
                stato.mosse += 1
                val zona = SquadraStato.Zona.MENU
                when (stato.zona.ordinal) {
                    1 -> {
                        val colonna = stato.colonna(stato.riga)
                        // At column 0 a further step leaves the rows and switches zona to MENU.
                        if (colonna > 0) {
                            stato.colonne.put(stato.riga, colonna - 1)
                        } else {
                            stato.zona = zona
                        }
                    }
                    2 -> stato.zona = zona
                }
                Unit
            }
            6 -> stato.zona
            7 -> {
                stato.mosse += 1
                when (stato.zona.ordinal) {
                    0 -> {
                        // Rows are entered only when some row lengths exist; otherwise the step
                        // goes to TASTO.
                        stato.zona = if (stato.lunghezze.isNotEmpty()) {
                            SquadraStato.Zona.RIGHE
                        } else {
                            SquadraStato.Zona.TASTO
                        }
                    }
                    1 -> {
                        val colonna = stato.colonna(stato.riga)
                        // A row without a length counts as length 1, so its column cannot rise;
                        // with length 4 the column stops at 3.
                        val riga = stato.lunghezze.getOrNull(stato.riga) ?: 1
                        if (colonna < riga - 1) {
                            stato.colonne.put(stato.riga, colonna + 1)
                        }
                    }
                }
                Unit
            }
            8 -> stato.passi.ultimoRipetuto
            else -> if (stato.zona == SquadraStato.Zona.RIGHE) stato.riga else -1
        }
    }
}
