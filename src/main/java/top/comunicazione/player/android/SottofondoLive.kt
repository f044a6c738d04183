/*
 * Re-enters the guide list at the last channel seen and logs the result; exceptions are logged by
 * class name instead of propagating.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.LiveStato

// Rientra nell'elenco della guida dall'ultimo canale visto e registra l'azione.
internal suspend fun sottofondoLive(elenco: GuidaElenco, stato: LiveStato, app: Applicazione) {
    try {
        // rispetta is true only when no external player is in use.
        val rispetta = !app.archivio.playerEsterno()
        val canale = elenco.entra(stato.ultimoVisto(), rispetta)
        if (canale != null) app.azione("live", "sottofondo ${canale.streamId}")
    } catch (e: Exception) {
        app.azione("live", "sottofondo fallito ${e.javaClass.simpleName}")
    }
}
