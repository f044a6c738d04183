/*
 * Holds a request to open a team's page: the team, originating entry, optional days and starting
 * bounds.
 */
package top.comunicazione.player.android

import androidx.compose.ui.geometry.Rect
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Squadre

object PaginaSquadra {
    data class Richiesta(
        val squadra: Squadre.Squadra,
        val origine: HomeStato.Voce,
        val giorni: Int?,
        val da: Rect? = null,
    )
}
