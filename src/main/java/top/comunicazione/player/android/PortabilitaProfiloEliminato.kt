/*
 * Warns that the active profile was deleted elsewhere, then opens the profiles page unless the
 * player or trailer is on screen.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Pagina

class PortabilitaProfiloEliminato(private val applicazione: Applicazione) {
    operator fun invoke() {
        suAvviso("Il profilo in uso è stato eliminato da un altro dispositivo")
        val pagina = applicazione.navigazione.corrente
        if (pagina != Pagina.PLAYER && pagina != Pagina.TRAILER) {
            applicazione.navigazione.vai(Pagina.PROFILI)
        }
    }
}
