/*
 * A second dispatcher of no-argument callbacks over Applicazione, selected by the integer given at
 * construction and used as suppliers and click handlers. Suppliers return identity pairs, server
 * info, playlist credentials, channel lists, stream format, style and navigation flags, or the
 * current time; handlers log an action, navigate, launch coroutines or drive the updater.
 * ApplicazioneLambda6 builds Rinnovo with branches 11 and 12, so those two feed the renewal logic.
 * Several branches return the same thing (1 and 15, 2 and 16, 5 and 17, 13 and 19).
 */
package top.comunicazione.player.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Aggiornamento
import top.comunicazione.player.core.AmyHttp
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Xui

class ApplicazioneLambda79(private val app: Applicazione, private val classId: Int) :
    Function0<Any?> {

    override fun invoke(): Any? = when (classId) {
        0 -> {
            val pair = app.identita.did() to app.identita.segreto()
            pair
        }
        1 -> {
            val serverInfo = app.archivio.serverInfo()
            serverInfo
        }
        2 -> {
            val playlist = app.archivio.selezionata()
            // With no playlist selected both credentials become empty strings, so the pair itself
            // is never null.
            val username = playlist?.playlistUsername.orEmpty()
            val password = playlist?.playlistPassword.orEmpty()
            username to password
        }
        3 -> {
            val listaCanali = app.extraCanali("favoritesLiveTV")
            listaCanali
        }
        4 -> {
            // When noCronologia is true the history is skipped and an empty list is returned.
            val canali = if (!app.noCronologia()) app.extraCanali("channelHistory") else emptyList()
            canali
        }
        5 -> {
            val flusso = app.archivio.formatoFlusso()
            flusso
        }
        6 -> {
            val acceso = app.stileModerno.acceso
            acceso
        }
        7 -> {
            val playlistOrNull = app.archivio.selezionata()
            playlistOrNull
        }
        8 -> {
            // Bumps the list-data counter to one past its state value, then asks the cleanup
            // component to run.
            app.datiLista = app.datiListaStato + 1
            app.pulizia.chiedi()
            Unit
        }
        9 -> {
            // Launched on the main dispatcher, so the block's UI work runs on the main thread.
            app.scope.launch(Dispatchers.Main) { PortabilitaDopoProfiliLetti(app)() }
            Unit
        }
        10 -> {
            app.scope.launch(Dispatchers.Main) { PortabilitaProfiloEliminato(app)() }
            Unit
        }
        11 -> {
            val isDashboard = app.navigazione.corrente == Pagina.DASHBOARD
            isDashboard
        }
        12 -> {
            val lista = app.archivio.lista()
            lista
        }
        13 -> System.currentTimeMillis()
        14 -> {
            val apiUrlFor = Xui.apiUrlFor(app.archivio.selezionata(), app.config.allDns())
            apiUrlFor
        }
        15 -> {
            val serverInfo = app.archivio.serverInfo()
            serverInfo
        }
        16 -> {
            val playlist = app.archivio.selezionata()
            val username = playlist?.playlistUsername.orEmpty()
            val password = playlist?.playlistPassword.orEmpty()
            username to password
        }
        17 -> {
            val flusso = app.archivio.formatoFlusso()
            flusso
        }
        18 -> {
            app.azione("impostazioni", "esci")
            // Goes to the dashboard and then back once; which page results depends on how vai
            // treats its true flag.
            app.navigazione.vai(Pagina.DASHBOARD, true)
            app.navigazione.indietro()
            Unit
        }
        19 -> System.currentTimeMillis()
        20 -> {
            val aggiornatore = app.aggiornatore
            // The label doubles as an in-progress guard: while it reads "Controllo…", repeated
            // taps launch no further manual check.
            if (aggiornatore.controlloManuale != "Controllo\u2026") {
                aggiornatore.controlloManuale = "Controllo\u2026"
                aggiornatore.controllaManuale()
            }
            Unit
        }
        21 -> {
            val aggiornatore = app.aggiornatore
            // Acts only when a version is available; an existing proposal is kept and one is
            // created only if none exists, then the step is recorded with an empty map.
            aggiornatore.disponibile?.let { versione ->
                if (aggiornatore.proposta == null) {
                    aggiornatore.proposta = Aggiornamento.Stato(versione)
                }
                aggiornatore.passo("riproposto da impostazioni", versione, emptyMap())
            }
            Unit
        }
        22 -> {
            app.scope.launch { PaginaImpostazioniRileggi(app) }
            Unit
        }
        23 -> {
            app.azione("impostazioni", "aggiungi una playlist")
            AmyHttp.aggiungiPlaylist(app)
            Unit
        }
        24 -> {
            app.apriCollega(null, "impostazioni")
            Unit
        }
        25 -> {
            app.azione("impostazioni", "torna indietro")
            app.navigazione.indietro()
            Unit
        }
        26 -> app.chiedePinXxx()
        27 -> {
            app.azione("squadre", "indietro")
            app.navigazione.indietro()
            Unit
        }
        28 -> {
            app.navigazione.indietro()
            Unit
        }
        else -> {
            // Any other classId logs a back action from search and navigates back.
            app.azione("ricerca", "indietro")
            app.navigazione.indietro()
            Unit
        }
    }
}
