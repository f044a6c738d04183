package top.comunicazione.player.android

import java.util.concurrent.CancellationException

import top.comunicazione.player.core.AmyHttp
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Playlist

suspend fun PaginaImpostazioniRimuoviLista(app: Applicazione, playlist: Playlist) {
        val nome = playlist.playlistName
        app.azione("impostazioni", "rimuovi lista")
        // gli errori della pulizia non fermano la rimozione, l'annullamento sì
        try {
                app.pulizia.cancellaDellaLista(nome)
        } catch (e: CancellationException) {
                throw e
        } catch (e: Exception) {
        }
        // Drops every list with this name, not just the first match.
        app.archivio.salvaLista(app.archivio.lista().filter { it.playlistName != nome }, null)
        // The saved session is cleared whichever list was removed.
        app.archivio.cancellaSessione()
        // The user's removal takes an account's list off the backoffice too, once the list is saved
        // without it: the refresh after the delete (espandiListe) then selects the account's first list.
        AmyHttp.eliminaDaCredenziali(playlist.playlistUsername, playlist.playlistPassword)
        app.datiLista++
        app.navigazione.vai(
                if (app.archivio.lista().isEmpty()) Pagina.CODICE else Pagina.PROFILI,
                azzera = true
        )
}
