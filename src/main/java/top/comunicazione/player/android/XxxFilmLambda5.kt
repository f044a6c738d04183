/*
 * Reads or moves the focus of an XxxStato, chosen by kind: some kinds return the current zone or
 * passi.ultimoRipetuto, and others move focus left, jump to the film row, or step up or right. The
 * up and right moves branch on zona.ordinal and riga.ordinal, so reordering the Zona or Riga
 * constants changes which branch runs.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.XxxStato

internal class XxxFilmLambda5(
    private val stato: XxxStato,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> stato.passi.ultimoRipetuto
            // These eight kinds only read the zone and change nothing.
            1, 3, 5, 7, 8, 10, 12, 13 -> stato.zona
            2, 9 -> {
                stato.sinistra()
                Unit
            }
            4 -> {
                // Puts focus on the tabs zone, on the film row.
                stato.zona = XxxStato.Zona.SCHEDE
                stato.riga = XxxStato.Riga.FILM
                Unit
            }
            6 -> {
                // Moves the focus up within the current zone.
                stato.aiRisultatiInAttesa = false
                when (stato.zona.ordinal) {
                    0, 1 -> {}
                    2 -> {
                        stato.zona = XxxStato.Zona.SCHEDE
                        // From ordinal 2, the row follows the active tab, LIVE for the live tab
                        // and FILM otherwise.
                        stato.riga = if (stato.scheda == XxxStato.Scheda.LIVE) XxxStato.Riga.LIVE else XxxStato.Riga.FILM
                    }
                    3 -> stato.tastiera.su()
                    // With voceRisultati 3, up selects result 2; from result 0 focus leaves to the
                    // tab row's CAMPO entry.
                    4 -> if (stato.voceRisultati > 0) {
                        stato.vRisultati = stato.voceRisultati - 1
                    } else {
                        stato.zona = XxxStato.Zona.SCHEDE
                        stato.riga = XxxStato.Riga.CAMPO
                    }
                    // At the first item, up goes to the pills only on the film tab with at least
                    // one pill, otherwise to the tabs.
                    5 -> if (stato.voce > 0) {
                        val precedente = stato.voce - 1
                        if (stato.scheda == XxxStato.Scheda.LIVE) {
                            stato.vLive = precedente
                        } else {
                            stato.vFilm = precedente
                        }
                    } else if (stato.scheda == XxxStato.Scheda.FILM && stato.nPillole > 0) {
                        stato.zona = XxxStato.Zona.PILLOLE
                    } else {
                        stato.zona = XxxStato.Zona.SCHEDE
                        stato.riga = if (stato.scheda == XxxStato.Scheda.LIVE) XxxStato.Riga.LIVE else XxxStato.Riga.FILM
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
            11 -> {
                // Moves the focus right within the current zone.
                stato.aiRisultatiInAttesa = false
                when (stato.zona.ordinal) {
                    0 -> {
                        // Returns to the zone held before the menu, or to SCHEDE when that zone
                        // was MENU itself.
                        val primaDelMenu = stato.zonaPrimaDelMenu.takeIf { it != XxxStato.Zona.MENU }
                        stato.zona = primaDelMenu ?: XxxStato.Zona.SCHEDE
                    }
                    // Right steps the tab row from ordinal 0 to FILM and from 1 to CAMPO; ordinal
                    // 2 is the last and stays.
                    1 -> when (stato.riga.ordinal) {
                        0 -> stato.riga = XxxStato.Riga.FILM
                        1 -> stato.riga = XxxStato.Riga.CAMPO
                        2 -> {}
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // Clamped to the last pill: with 3 pills, pillola 2 stays 2; with none, the
                    // cap is floored to 0.
                    2 -> stato.pillola = (stato.pillola + 1).coerceAtMost((stato.nPillole - 1).coerceAtLeast(0))
                    // Focus moves to RISULTATI only when destra() returns false and there is at
                    // least one result.
                    3 -> if (!stato.tastiera.destra() && stato.nRisultati > 0) {
                        stato.zona = XxxStato.Zona.RISULTATI
                    }
                    4, 5 -> {}
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
            else -> stato.passi.ultimoRipetuto
        }
    }
}
