/*
 * Gives the activation flow one entry point to the application's playlist archive, login,
 * telemetry, renewal and navigation. Most methods hand the call straight on. Saving, renewal and
 * the telemetry flush are launched on the application scope, so those callers return at once.
 * login stores the failure reason that motivoUltimoAccesso reports later, so read it after login.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.launch
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

class PlaylistsPerAttivazione(private val applicazione: Applicazione) {
    fun avvisa(messaggio: String) = suAvviso(messaggio)

    suspend fun aggiornaPassword(id: String, password: String) {
        applicazione.archivio.aggiorna(id) { it.copy(playlistPassword = password) }
    }

    suspend fun conferma(id: String) {
        // Picks the first stored playlist whose username or name equals id. An unknown id returns
        // quietly, with no registration and no activation step.
        val riga = applicazione.archivio.lista().firstOrNull { it.playlistUsername == id || it.playlistName == id } ?: return
        val riuscita = applicazione.telemetria.registerPlaylist(
            Vod.getNomeVisibile(riga),
            Xui.normDns(Xui.dnsFor(riga, applicazione.config.allDns())),
            riga.playlistUsername ?: id,
            applicazione.connessioniSalvate(riga)
        )
        applicazione.passoAttivazione("conferma", mapOf("riuscita" to riuscita))
    }

    fun esito(utente: String, esito: String, da: String, motivo: String?) {
        applicazione.telemetria.track("attivazione_esito", linkedMapOf("esito" to esito, "motivo" to motivo, "da" to da, "utente" to utente))
        // The flush runs in the background and any exception is swallowed, so a failed flush never
        // blocks the activation step below.
        applicazione.scope.launch { try { applicazione.telemetria.flush() } catch (_: Exception) {} }
        applicazione.passoAttivazione("esito", mapOf("esito" to esito, "perche" to motivo, "da" to da))
    }

    fun inUso(): Playlist? = applicazione.archivio.selezionata()

    fun lista(): List<Playlist> = applicazione.archivio.lista()

    fun listaRinnovata(nome: String) {
        applicazione.rinnovo.inAttesa = nome
        applicazione.scope.launch { applicazione.rinnovo.prova() }
    }

    private var ultimoMotivo: String? = null

    suspend fun login(username: String, password: String, dnsLetto: String): Boolean {
        val esito = applicazione.accesso.accedi(username, password, dnsLetto, true)
        // Overwritten on every login. Any result that is not an error, including Ok, resets the
        // reason to null.
        ultimoMotivo = (esito as? Accesso.Esito.Errore)?.motivo
        if (esito !is Accesso.Esito.Ok) return false
        applicazione.dopoInserimento()
        return true
    }

    fun motivoUltimoAccesso(): String? = ultimoMotivo

    fun salvaLista(lista: List<Playlist>) {
        applicazione.scope.launch { applicazione.archivio.salvaLista(lista, "comando") }
    }

    fun vaiAllaSchermataDelCodice() {
        // The session is cleared before the code page opens.
        applicazione.archivio.cancellaSessione()
        applicazione.navigazione.vai(Pagina.CODICE)
    }
}
