/*
 * Packs many small no-argument callbacks into one Function0 class: the integer chosen at
 * construction picks which branch invoke runs, so each instance acts as one fixed callback over
 * the shared Applicazione. Branches either build a collaborator wired to the application's fields
 * (state holders, caches, downloader, renewal logic), read a current value, or trigger a side
 * effect and return Unit. Some branches hand new instances of this class or ApplicazioneLambda79
 * to those collaborators as suppliers. Callers must cast the Any? result to the type their branch
 * returns.
 */
package top.comunicazione.player.android

import java.io.File
import kotlinx.coroutines.launch
import top.comunicazione.player.core.ArchivioTabelle
import top.comunicazione.player.core.CacheDispositivo
import top.comunicazione.player.core.CacheRighe
import top.comunicazione.player.core.DirettaStato
import top.comunicazione.player.core.GraficaCategorieStato
import top.comunicazione.player.core.GuidaStato
import top.comunicazione.player.core.PuliziaOrfani
import top.comunicazione.player.core.Rinnovo
import top.comunicazione.player.core.ScadenzaStato
import top.comunicazione.player.core.ScaricaApp
import top.comunicazione.player.core.ScaricaGrafica
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Risposta

class ApplicazioneLambda6(private val app: Applicazione, private val classId: Int) :
    Function0<Any?> {

    /**
     * Each call re-evaluates its branch, so constructor branches return a fresh object every time
     * and value branches read live application state; any classId outside 0..28 falls to the last
     * branch.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> app.config.corrente
        1 -> {
            val scadenzaStato = ScadenzaStato(app.memoria)
            scadenzaStato
        }
        2 -> {
            val direttaApplicazione = DirettaSuspend(app, 0)
            val direttaStato = DirettaStato { direttaApplicazione() as Risposta }
            direttaStato
        }
        3 -> {
            val http = app.http
            val applicazioneLambda = ApplicazioneLambda79(this.app, 14)
            // ArchivioTabelle gets branch 14 of ApplicazioneLambda79 as its supplier, which yields
            // the API URL for the selected playlist.
            val archivioTabelle = ArchivioTabelle(http, app.orologio, applicazioneLambda as () -> String)
            archivioTabelle
        }
        4 -> {
            val scarica = ScaricaApp(app)
            scarica
        }
        5 -> {
            val puliziaOrfani = PuliziaOrfani(app)
            puliziaOrfani
        }
        6 -> {
            val applicazioneLambda2 = ApplicazioneLambda79(app, 11)
            val applicazioneLambda3 = ApplicazioneLambda79(app, 12)
            val applicazioneRinnovo: suspend (Playlist) -> Boolean = { app.accesso.accediSalvata(it) is Accesso.Esito.Ok }
            val rinnovoLambda: (String) -> Unit = { suAvviso(it) }
            val rinnovo = Rinnovo(applicazioneLambda2 as () -> Boolean, applicazioneLambda3 as () -> List<Playlist>, applicazioneRinnovo, rinnovoLambda)
            rinnovo
        }
        7 -> {
            val applicazioneCacheRighe2: suspend (String, String) -> String? = { sez, id -> (SchedaModernaFetch(app, sez, id)(null) as Risposta).body.takeIf { it.isNotEmpty() } }
            val schedeModerno = SchedeModerno(applicazioneCacheRighe2)
            schedeModerno
        }
        8 -> {
            val memoria = app.memoria
            val applicazioneGraficaCategorie: ScaricaGrafica = { etag -> app.graficaCategorieImmagini(etag) as Risposta }
            val graficaCategorieStato = GraficaCategorieStato(memoria, applicazioneGraficaCategorie)
            graficaCategorieStato
        }
        9 -> {
            // Cached rows live in a "schede-righe" subdirectory of the app cache dir; the supplier
            // built with 15 gives CacheDispositivo the current wall-clock time in milliseconds.
            val path = File(app.cacheDir, "schede-righe")
            val applicazioneLambda = ApplicazioneLambda6(app, 15)
            val cacheDispositivo = CacheDispositivo(path, applicazioneLambda as () -> Long)
            cacheDispositivo
        }
        10 -> {
            val cacheDispositivo = app.cacheDispositivo
            val applicazioneLambda = ApplicazioneLambda6(app, 14)
            val contesto2: suspend (String, String?) -> Risposta = { percorso, corpo -> app.reteCallbackJson(percorso, "POST", corpo) as Risposta }
            // CacheRighe receives the shared device cache, branch 14's username supplier and a
            // bound reference to app.inFondo, so it reads them at call time rather than at
            // construction.
            val cacheRighe = CacheRighe(cacheDispositivo, applicazioneLambda as () -> String, app::inFondo, contesto2)
            cacheRighe
        }
        11 -> {
            val applicazioneCorrelatiModerno: suspend (String) -> String? = { CorrelatiModernoSuspend(app)(it) as String? }
            val correlatiModerno = CorrelatiModerno(applicazioneCorrelatiModerno)
            correlatiModerno
        }
        12 -> {
            val applicazioneGuida: suspend (List<String>) -> Risposta = { app.guidaEpg(it) as Risposta }
            val guidaStato = GuidaStato(applicazioneGuida)
            guidaStato
        }
        13 -> {
            val misura = app.misuraVoce()
            // Reports the measured availability together with the whole measurement, then returns
            // the same availability flag to the caller.
            app.segnalaVoce(misura.disponibile, misura, null)
            misura.disponibile
        }
        // Null when no playlist is selected, through the safe call.
        14 -> app.archivio.selezionata()?.playlistUsername
        15 -> {
            val million = System.currentTimeMillis()
            million
        }
        16 -> {
            // trySend does not suspend, so this callback can run from ordinary non-coroutine code;
            // its result is ignored.
            app.svegliaGiro.trySend(Unit)
            Unit
        }
        17 -> {
            val apiUrlFor = Xui.apiUrlFor(app.archivio.selezionata(), app.config.allDns())
            apiUrlFor
        }
        18 -> app.archivio.selezionata()?.playlistName
        19 -> {
            app.soccorsoDns("catalogo")
            Unit
        }
        20 -> {
            val pair = app.identita.did() to app.identita.segreto()
            pair
        }
        21 -> {
            val listaCanali = app.archivio.lista()
            val isNotEmpty = listaCanali.isNotEmpty()
            isNotEmpty
        }
        22 -> app.archivio.selezionata()?.playlistUsername
        23 -> {
            app.svegliaLoggata.trySend(Unit)
            Unit
        }
        24 -> {
            app.navigazione.indietro()
            Unit
        }
        25 -> {
            val navigazione = app.navigazione
            // Clears the exit popup flag before running the exit callback and then the close-app
            // callback, in that order.
            navigazione.popupUscita = false
            navigazione.suUscita.invoke()
            navigazione.chiudiApp.invoke()
            Unit
        }
        26 -> {
            val navigazione = app.navigazione
            navigazione.popupUscita = false
            // Dismisses the exit popup and re-notifies the change listener with the page that is
            // still current.
            navigazione.suCambio.invoke(navigazione.corrente)
            Unit
        }
        27 -> {
            // The pending question is cleared before its yes callback runs, so a repeated tap
            // finds null and does nothing, and a new question set by the callback is not
            // overwritten.
            app.scarica.domanda?.let { domanda ->
                app.scarica.domanda = null
                domanda.si.invoke()
            }
            Unit
        }
        28 -> {
            // Same clear-then-answer order as branch 27, but runs the no callback.
            app.scarica.domanda?.let { domanda ->
                app.scarica.domanda = null
                domanda.no.invoke()
            }
            Unit
        }
        else -> {
            // Resets both service flags and logs the retry, then launches the retry coroutine in
            // the application scope without waiting for it.
            app.servizioNonRaggiungibile = false
            app.servizioMostrato = false
            app.azione("servizio", "riprova")
            app.scope.launch { app.primiPassi() }
            Unit
        }
    }
}
