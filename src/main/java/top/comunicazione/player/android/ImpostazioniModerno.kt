/*
 * Builds the settings page and runs the Privacy test. PaginaImpostazioni loads stored preferences
 * and account data into Compose state and assembles the sections (privacy, player, playlist,
 * device, exit). It shows them either as stacked vertical pages or in two columns, with drop-downs
 * and confirmation popups drawn on top. Each choice is saved through a.archivio.impostazione and
 * shows a saved notice, and remote keys reach the page through activity.tastiPagina while it is
 * composed. For the Privacy test, provaRelay gathers the nodes, runs giroDellaProva with retries,
 * reports each node's outcome with mandaEsitoProva, and counts tests in progress on the
 * application.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import java.io.StringReader
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import top.comunicazione.player.core.ArchivioStatoLambda5
import top.comunicazione.player.core.DownloadUtils
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PlayerEsterno
import top.comunicazione.player.core.ProvaRelay
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

internal val SCURO = Color(0xFF1B1B2A)                // sfondo scuro

/** Impostazioni su due colonne: l'elenco delle sezioni e la sezione scelta. */
@Composable
fun ImpostazioniDueColonne(a: Applicazione, touch: Boolean, sezioni: List<SezioneImp>, sezione: SezioneImp, stato: ImpostazioniStato) {
    // ImpostazioniDueColonneContent returns a function that is called at once inside TelaModerno's
    // content lambda, so the two-column body is drawn within the canvas chosen for the touch mode.
    TelaModerno(touch) {
        ImpostazioniDueColonneContent(stato, touch, sezione, a, sezioni)()
    }
}

/**
 * Settings page. Local state mirrors the stored preferences and drives which drop-down or popup is
 * open. The sections are rebuilt on every recomposition from that state, and the result is
 * published to the shared ImpostazioniStato through the sezioni variable.
 */
@Composable
fun PaginaImpostazioni(a: Applicazione, activity: MainActivity) {
    val touch = LocalTouch.current
    val scope = rememberCoroutineScope()
    val filtro = a.filtro()
    val verticale = Xui.verticale(a.stileModerno.acceso, touch, Pagina.IMPOSTAZIONI, false)
    // These initial values are read from the archive once. After that, each choice updates the
    // local state as well as the archive, so the label changes without rereading storage.
    var formatoOra by remember { mutableStateOf(a.archivio.formatoOra()) }
    var formatoFlusso by remember { mutableStateOf(a.archivio.formatoFlusso()) }
    var usaEsterno by remember { mutableStateOf(a.archivio.playerEsterno()) }
    // A stored value that is not a String becomes null, which then counts as no chosen package.
    var pkgEsterno by remember { mutableStateOf(a.archivio.impostazioni()["playerPackage"] as? String) }
    val esterni = remember { a.playerEsterni() }
    val listaSel = a.archivio.selezionata()
    // Kept as MutableState objects, not only as delegates, because the popups below pass them to
    // ArchivioStatoLambda5 and PaginaImpostazioniSvuota.
    val modalitaStato = remember { mutableStateOf<Int?>(null) }
    var chiedeModalita by modalitaStato
    val svuotaStato = remember { mutableStateOf(false) }
    var chiedeSvuota by svuotaStato
    var chiedeElimina by remember { mutableStateOf(false) }
    // Quale tendina è aperta: "flusso", "player", "modalita" o "ora".
    var tendina by remember { mutableStateOf<String?>(null) }
    // Letto perché la pagina si ricomponga quando cambiano i dati dell'account.
    a.datiAccount
    val info = a.archivio.userInfo()
    // Runs once when the page enters composition. The read of a.datiAccount above is what makes
    // the page recompose when the refreshed data arrives.
    LaunchedEffect(Unit) { a.aggiornaDatiAccount() }

    // Updates both local states first, then persists them. A null package is stored as an empty
    // string.
    fun impostaPlayer(esterno: Boolean, pacchetto: String?) {
        usaEsterno = esterno
        pkgEsterno = pacchetto
        a.archivio.impostazione("player", if (esterno) "esterno" else "interno")
        a.archivio.impostazione("playerPackage", pacchetto.orEmpty())
        suAvviso("Impostazioni salvate")
    }

    // Stato del player corrente (rileva il caso "nessun player esterno" e quale app).
    val scelta = Rw.scelta(pkgEsterno, esterni, usaEsterno)
    // Runs only on first composition. If the saved choice is external but no external player
    // exists, it switches back to internal and saves that choice.
    LaunchedEffect(Unit) {
        if (scelta.caso == PlayerEsterno.Caso.NESSUNO && usaEsterno) impostaPlayer(false, null)
    }
    // NESSUNO is checked first, so the page shows the "none installed" text even while usaEsterno
    // is still true.
    val playerLabel = when {
        scelta.caso == PlayerEsterno.Caso.NESSUNO -> "Interno (nessun player esterno installato)"
        scelta.esterno -> "Esterno: {nome}".replace("{nome}", scelta.nomeApp ?: "")
        else -> "Interno (ExoPlayer)"
    }
    // Privacy: scelta e messaggio mostrato sotto la voce.
    val sceltaPrivacy = a.privacyScelta
    // Remembered once with the page's coroutine scope and the "impostazioni" origin, so its
    // message state survives recompositions.
    val promoPrivacy = remember { SceltaPrivacy(a, scope, "impostazioni") }
    val promoPrivacyAttivo = promoPrivacy.messaggioOra
    // Registrazione canali: selettore della cartella, permessi e gestore.
    val registrazioni = remember { Registrazioni(a, scope) }
    val ctxImp = androidx.compose.ui.platform.LocalContext.current
    val attivitàImp = ctxImp as? MainActivity
    // Reassigned on every recomposition so the callbacks capture the current activity. When the
    // context is not a MainActivity, both calls do nothing.
    registrazioni.apriSelettore = { attivitàImp?.apriSelettoreCartella(registrazioni) }
    registrazioni.chiediPermesso = { attivitàImp?.chiediPermessoRegistrazione(registrazioni) }
    // Risultati del selettore della cartella e della richiesta di permesso.
    val alberoScelto = a.scarica.alberoScelto
    // Reruns whenever the folder result changes. A null result passes null instead of converting
    // the tree URI.
    LaunchedEffect(alberoScelto) {
        ricordaRegistrazioniAlbero(alberoScelto?.let { DownloadUtils.daAlbero(it.toString()) }, a, registrazioni)
    }
    val permessoRisposto = a.scarica.permessoRisposto
    LaunchedEffect(permessoRisposto) {
        ricordaRegistrazioniRisposta(permessoRisposto, a, registrazioni)
    }
    val voci = a.scarica.gestore.voci
    // Keyed on the download list itself, so each new list value triggers the recalculation.
    LaunchedEffect(voci) {
        // A change in the download list recomputes the space each profile takes.
        ricordaRegistrazioniRicalcola(registrazioni)
    }
    LaunchedEffect(Unit) { ricordaRegistrazioniVerifica(a) }

    // Sotto-pagina aperta al posto della sezione "dispositivo" (solo "registrazioni").
    var sottoPagina by remember { mutableStateOf<String?>(null) }
    val pila = remember { ImpostazioniVerticaliStato() }

    var sezioni by remember { mutableStateOf(emptyList<SezioneImp>()) }
    // The lambdas read the current sezioni, so a state remembered once still sees the updated
    // counts and read-only rows.
    val imp = remember { ImpostazioniStato({ sezioni.size }, { i -> sezioni.getOrNull(i)?.opzioni?.size ?: 0 }, { i, j -> sezioni.getOrNull(i)?.opzioni?.getOrNull(j)?.soloLettura != true }) }
    val multiLista = a.archivio.lista().size > 1
    // Child profiles get no Privacy section, and listOfNotNull below drops the null. The last
    // argument shows "ON" or "OFF" from the current choice.
    val sezPrivacy: SezioneImp? = if (filtro.profilo.bambino) null else SezioneImp("privacy", "Privacy", "Con la Privacy i flussi passano da un nodo nostro: la tua rete non vede i server della lista", null, listOf(
        OpzioneImp("Privacy", promoPrivacyAttivo, "imp-privacy", sceltaPrivacy, promoPrivacy::scegli, onInvio = { promoPrivacy.commuta() }),
    ), if (sceltaPrivacy) "ON" else "OFF")
    // listOfNotNull drops the "Aggiorna a" row when the updater has no available version.
    val opzioni = listOfNotNull(
        OpzioneImp("Verifica aggiornamenti", a.aggiornatore.controlloManuale, "imp-aggiornamenti", onInvio = { a.controllaAggiornamenti() }),
        a.aggiornatore.disponibile?.let { OpzioneImp("Aggiorna a {v}".replace("{v}", it.versionName), it.versionName, "imp-aggiorna", onInvio = { a.installaAggiornamento() }) },
        OpzioneImp("Versione software attuale", null, "imp-versione", nota = "0.1.151 · c151"),
        OpzioneImp("Formato del flusso", null, "imp-flusso", onInvio = { tendina = "flusso" }, nota = if (formatoFlusso == "ts") "MPEGTS (.TS)" else "HLS (.m3u8)"),
        OpzioneImp("Player", null, "imp-player", onInvio = { if (scelta.caso != PlayerEsterno.Caso.NESSUNO) tendina = "player" }, nota = playerLabel),
        OpzioneImp("Modalità d'uso", null, "imp-modalita", onInvio = { tendina = "modalita" }, nota = valoreModalita(a)),
        OpzioneImp("Formato dell'ora", null, "imp-ora", onInvio = { tendina = "ora" }, nota = if (formatoOra == "12hrs") "12 ore" else "24 ore"),
        OpzioneImp("Svuota la memoria dell'app", "Tutto da capo: i dati di tutti i profili, la memoria e le impostazioni di questo dispositivo. Restano liste, profili, PIN e le categorie scelte per ogni profilo", "imp-svuota", onInvio = { chiedeSvuota = true }),
    )
    val secPlayer = SezioneImp("player", "Player", opzioni = opzioni)
    // Dati dell'account: nome utente (o quello della lista scelta), scadenza, stato tradotto e connessioni.
    val nomePortale = Xui.stringa(info["username"])
        ?: listaSel?.playlistUsername
        ?: "N/D"
    // Known English statuses are translated and any other value is shown as received. The else
    // branch only sees non-null values because null is matched first.
    val stato = when (Xui.stringa(info["status"])) {
        null -> "N/D"
        "Disabled" -> "Disattivato"
        "Expired" -> "Scaduto"
        "Active" -> "Attivo"
        "Banned" -> "Bloccato"
        else -> Xui.stringa(info["status"])!!
    }
    // Each missing field falls back to "N/D". For example, active_cons 1 with max_connections 2
    // gives "1 / 2", and a missing max gives "1 / N/D".
    val pagamento = listOf(
        "Nome utente" to nomePortale,
        "Scadenza" to Orologio.dataItaliana(Xui.stringa(info["exp_date"])),
        "Stato dell'account" to stato,
        "Stream contemporanei sul provider (attivi / max)" to ("${Xui.stringa(info["active_cons"]) ?: "N/D"} / ${Xui.stringa(info["max_connections"]) ?: "N/D"}"),
    )
    // Both "Disconnetti" rows only open the confirmation when a list is selected. Otherwise the
    // tap does nothing.
    val actionsLista = listOf(
        OpzioneImp("Forza aggiornamento lista", "Riscarica canali, film e serie dalla tua lista. Preferiti, continua a guardare e cronologia restano", "imp-forza", onInvio = { scope.launch { svuotaMemoriaEAvvisa(a) } }),
        OpzioneImp("Disconnetti", "Esci dall'account e torna al login con utente e password", "imp-disconnetti", onInvio = { if (listaSel != null) chiedeElimina = true }),
        OpzioneImp("Aggiungi una playlist", "Aggiungi una lista all'account (server, utente e password). Vale su ogni dispositivo, senza QR", "imp-aggiungi", onInvio = { a.avviaAggiungiLista() }),
    )
    val sezPlaylist = SezioneImp("playlist", "Playlist", valori = pagamento, opzioni = actionsLista)
    val valoriDispositivo = listOf("Questo dispositivo" to (a.identita.did() ?: "N/D"))
    // In the vertical layout the recordings page is pushed onto pila. In two columns it replaces
    // the device section and focus moves to the detail column.
    val qualita = a.scarica.opzioneImpostazioni {
        if (verticale) pila.apri("registrazioni") else {
            sottoPagina = "registrazioni"
            imp.vaiAlDettaglio()
        }
    }
    // Linking a TV is offered only on touch devices, so opzioni4 can hold zero, one or two rows.
    val collegaTv = if (touch) OpzioneImp(
        "Collega una TV",
        "Scrivi il codice che la TV mostra sotto il QR",
        "imp-collega",
        onInvio = { a.avviaCollegaTv() },
    ) else null
    val opzioni4 = listOfNotNull(qualita, collegaTv)
    val sezDispositivo = SezioneImp("dispositivo", "Dispositivo", valori = valoriDispositivo, opzioni = opzioni4)
    val sezEsci = SezioneImp("esci", "Esci", "Disconnetti dall'account (logout)", opzioni = listOf(
        OpzioneImp("Disconnetti", "Esci dall'account e torna al login con utente e password", "imp-disconnetti", onInvio = { if (listaSel != null) chiedeElimina = true }),
    ))
    val sezioniNormali = listOfNotNull(sezPrivacy, secPlayer, sezPlaylist, sezDispositivo, sezEsci)
    val sezRegistrazioniContenuto = registrazioni.sezione(touch)
    // With the sub-page open, only the shown list swaps "dispositivo" for the recordings content.
    // sezioniNormali keeps the normal sections.
    val mostrate = if (sottoPagina == "registrazioni") sezioniNormali.map { if (it.id == "dispositivo") sezRegistrazioniContenuto else it } else sezioniNormali
    // Assigned during composition so the lambdas inside imp always count the list actually shown.
    sezioni = mostrate

    // Sezione da cui riprendere, letta una sola volta all'apertura.
    val primaSezione = remember { pila.pila.firstOrNull() }
    // Only the two-column layout restores a section. If the saved id is not found, imp.sezione
    // stays as it was.
    LaunchedEffect(Unit) {
        if (!verticale && primaSezione != null) {
            // Searching sezioniNormali is enough, because the shown list has the same order and length.
            val i = sezioniNormali.indexOfFirst { it.id == primaSezione }
            if (i >= 0) imp.sezione = i
        }
    }

    // An out-of-range index falls back to the first section. The list is never empty because
    // secPlayer, sezPlaylist, sezDispositivo and sezEsci are always present.
    val sezioneAttiva = mostrate.getOrNull(imp.sezione) ?: mostrate.first()
    // Whenever focus zone or section changes, leaving the device section's index closes the
    // sub-page. sezioniNormali is checked because the shown list replaces that entry's id.
    LaunchedEffect(imp.zona, imp.sezione) {
        if (sezioniNormali.getOrNull(imp.sezione)?.id != "dispositivo") sottoPagina = null
    }

    // Indietro chiude la sotto-pagina aperta nella colonna di destra.
    BackHandler(enabled = sottoPagina != null && !verticale) {
        sottoPagina = null
        // After the sub-page closes, focus returns to the detail column instead of the section
        // list.
        imp.vaiAlDettaglio()
    }
    // The key handler is installed once per touch and activity, so it reads the latest section
    // through this updated state.
    val sezioneCorrente by rememberUpdatedState(sezioneAttiva)
    // Tasti del telecomando gestiti dalla pagina finché è aperta e nessun dialogo la copre.
    DisposableEffect(touch, activity) {
        // Returns false on touch devices and while any dialog or drop-down is open, so the page
        // handles no key then (an open drop-down takes them through suTasto); on the sub-page only
        // Back is left to its BackHandler.
        activity.tastiPagina = { tasto ->
            !touch && chiedeModalita == null && !chiedeSvuota && !chiedeElimina && (sottoPagina == null || tasto.keyCode != KeyEvent.KEYCODE_BACK) && tendina == null && !registrazioni.tendina &&
                imp.tasto(tasto, sezioneCorrente, a)
        }
        // Clearing the handler on dispose stops the activity from routing keys to a page that is
        // gone.
        onDispose { activity.tastiPagina = null }
    }
    // The vertical layout gets the normal sections plus the recordings content as an extra page.
    // Two columns get only the active section.
    if (verticale) {
        ImpostazioniVerticali(a, sezioniNormali, pila, listOf(sezRegistrazioniContenuto))
    } else {
        ImpostazioniDueColonne(a, touch, sezioniNormali, sezioneAttiva, imp)
    }
    Ordine.RegistrazioniDialoghi(a, registrazioni)
    // Each drop-down closes by setting tendina to null. Its selection callback saves the value and
    // shows the notice.
    when (tendina) {
        "flusso" -> Tendina("Formato del flusso", listOf("HLS (.m3u8)", "MPEGTS (.TS)"), if (formatoFlusso == "ts") 1 else 0, { tendina = null }) { i ->
            val f = if (i == 0) "m3u8" else "ts"
            formatoFlusso = f; a.archivio.impostazione("streamFormat", f); suAvviso("Impostazioni salvate")
        }
        "player" -> Tendina("Player", Rw.opzioni(esterni), Rw.indiceOpzione(pkgEsterno, esterni, usaEsterno), { tendina = null }) { i ->
            val app = esterni.getOrNull(i - 1)
            impostaPlayer(app != null, app?.pacchetto)
        }
        "modalita" -> Tendina("Modalità d'uso", VOCI_MODALITA, MODALITA_DELLE_VOCI.indexOf(a.modalita.leggi("modalita")), { tendina = null }) { i ->
            if (MODALITA_DELLE_VOCI[i] != a.modalita.leggi("modalita")) chiedeModalita = i
        }
        "ora" -> Tendina("Formato dell'ora", listOf("24 ore", "12 ore"), if (formatoOra == "12hrs") 1 else 0, { tendina = null }) { i ->
            val f = if (i == 0) "24hrs" else "12hrs"
            formatoOra = f; a.archivio.impostazione("timeFormat", f); suAvviso("Impostazioni salvate")
        }
        else -> {}
    }
    // Copied into a local val so the null check smart-casts it to Int for the popup text and
    // callback.
    val togliModalita = chiedeModalita
    if (togliModalita != null) {
        Popup("Cambiare la modalità d'uso? (${VOCI_MODALITA[togliModalita]})", "Sì", "No", {
            ArchivioStatoLambda5(a, togliModalita, modalitaStato, 2)()
        }, { chiedeModalita = null })
    }
    if (chiedeSvuota) {
        PopupFuocoNo("Vuoi cancellare preferiti, continua a guardare e cronologia su tutti i tuoi dispositivi? Non si può annullare", {
            // The flag is cleared before launching so the popup closes at once, while the clearing
            // runs in the page scope.
            chiedeSvuota = false
            scope.launch { PaginaImpostazioniSvuota(a, svuotaStato) }
        }, { chiedeSvuota = false })
    }
    // Conferma dell'eliminazione della playlist scelta; l'avviso (se c'è) precede la domanda.
    if (chiedeElimina && listaSel != null) {
        // Remembered per playlist name, so the warning is recomputed only when the selected list's
        // name changes.
        val avviso = remember(listaSel.playlistName) { a.pulizia.avvisoLista(listaSel.playlistName) }
        val domanda = "Eliminare questa playlist? (" + Vod.getNomeVisibile(listaSel) + ")"
        // With a warning "W", the text becomes "W", a blank line, then the question. Without one,
        // only the question is shown.
        val chiedeEl = if (avviso != null) "$avviso\n\n$domanda" else domanda
        PopupFuocoNo(chiedeEl, {
            chiedeElimina = false
            // Deletes the list captured in this composition, even if the selection changes while
            // the coroutine runs.
            scope.launch { a.eliminaLista(listaSel) }
        }, { chiedeElimina = false })
    }
}

/** Sceglie il player: con [fabbrica] l'app esterna del pacchetto [nome], altrimenti quello interno. */
fun paginaImpostazioniImpostaPlayer(app: Applicazione, esterno: MutableState<Boolean>, pacchetto: MutableState<String?>, fabbrica: Boolean, nome: String?) {
    // Same steps as the page's local impostaPlayer, but working on caller-supplied state holders
    // and showing no saved notice.
    esterno.value = fabbrica
    pacchetto.value = nome
    app.archivio.impostazione("player", if (esterno.value) "esterno" else "interno")
    app.archivio.impostazione("playerPackage", nome.orEmpty())
}

/** I tasti del telecomando fra indietro, sezioni e opzioni: la variante 1 di [PaginaLiveKtExternalSyntheticLambda3]. */
private fun ImpostazioniStato.tasto(evento: KeyEvent, sezione: SezioneImp, app: Applicazione): Boolean =
    PaginaLiveKtExternalSyntheticLambda3(false, this, app, mutableStateOf(sezione), mutableStateOf(null), mutableStateOf(false), mutableStateOf(false), mutableStateOf(null))(evento) as Boolean

/** Indietro dalle pagine che non hanno altro da chiudere. */
internal fun Applicazione.indietro() = navigazione.indietro()

/** Le azioni delle voci coi nomi che la pagina usa: i casi di [ApplicazioneLambda79] e la rilettura dell'account. */
internal fun Applicazione.controllaAggiornamenti() = ApplicazioneLambda79(this, 20)()
internal fun Applicazione.installaAggiornamento() = ApplicazioneLambda79(this, 21)()
internal fun Applicazione.avviaAggiungiLista() = ApplicazioneLambda79(this, 23)()
internal fun Applicazione.avviaCollegaTv() = ApplicazioneLambda79(this, 24)()
/**
 * Suspends until PaginaImpostazioniRileggi finishes. The page calls it from a LaunchedEffect.
 */
internal suspend fun Applicazione.aggiornaDatiAccount() = PaginaImpostazioniRileggi(this)

/** Chiede al server la prova della Privacy e la esegue sui nodi indicati. */
private suspend fun giroDellaProva(a: Applicazione, did: String, utente: String, password: String, nodi: List<String>): ProvaRelay.Risultato {
    // The request sends only the device id and user name. A non-ok response returns RETE with the
    // HTTP status. Any other exception also returns RETE, but cancellation is rethrown so the
    // coroutine stops.
    val prova = try {
        val risposta = a.domini.fetch(
            a.domini.appPath() + "_bo/privacy/prova",
            "POST",
            mapOf("Content-Type" to "application/json") + a.segretoHeader(),
            Xui.serializza(mapOf("did" to did, "u" to utente)),
        )
        if (!risposta.ok) return ProvaRelay.Risultato(ProvaRelay.Esito.RETE, risposta.status)
        // The body is parsed as JSON. A value that is not an object reaches daRisposta as null.
        ProvaRelay.daRisposta(Json.Lettore(StringReader(risposta.body)).valore() as? Map<*, *>)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return ProvaRelay.Risultato(ProvaRelay.Esito.RETE)
    }
    // Checks for cancellation after the request and before the test on the nodes, so a cancel
    // during the request runs no test.
    coroutineContext.ensureActive()
    return ProvaRelay.esegui(prova, nodi, utente, password, { a.datiAccountCambiati() }, { a.reteDisponibile() })
}

/** Manda al server l'esito della prova su un nodo; gli errori di rete sono ignorati. */
suspend fun mandaEsitoProva(a: Applicazione, did: String, utente: String, nodo: String, esito: String, ms: Long) {
    try {
        a.domini.fetch(
            a.domini.appPath() + "_bo/privacy/prova/esito",
            "POST",
            mapOf("Content-Type" to "application/json") + a.segretoHeader(),
            Xui.serializza(mapOf("did" to did, "u" to utente, "nodo" to nodo, "esito" to esito, "ms" to ms)),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
    }
}

/** Prova della Privacy sulla lista scelta: i rifiuti sono mandati subito, gli altri esiti in background. */
suspend fun provaRelay(a: Applicazione): ProvaRelay.Risultato {
    // Without a device id it returns RETE without contacting the server. Without a selected list
    // it returns NESSUN_NODO.
    val did = a.identita.did() ?: return ProvaRelay.Risultato(ProvaRelay.Esito.RETE)
    val lista = a.archivio.selezionata() ?: return ProvaRelay.Risultato(ProvaRelay.Esito.NESSUN_NODO)
    val utente = lista.playlistUsername ?: ""
    val password = lista.playlistPassword ?: ""
    val tutti = a.config.allDns()
    // The list's own DNS comes first and falls back to playlistDns, or an empty string that the
    // blank filter below drops.
    var dns = Xui.dnsFor(lista, tutti)
    if (dns.isEmpty()) dns = lista.playlistDns ?: ""
    // Nodi non vuoti, senza doppioni a meno della barra finale.
    val nodi = (listOf(dns) + tutti)
        .filter { !it.isBlank() }
        .distinctBy {
            val t = it.trim()
            if (t.isEmpty()) "" else if (t.endsWith("/")) t else "$t/"
        }
    // Incremented before the try and decremented in finally, so the counter drops back even on
    // failure or cancellation.
    a.provePrivacyInCorso++
    try {
        // The second lambda receives the first attempt's result and sends its per-node outcomes
        // with that attempt's ms.
        val ris = ProvaRelay.conRipetizione(
            { giroDellaProva(a, did, utente, password, nodi) },
            { primo ->
                for ((nodo, esito) in ProvaRelay.esitiDaMandare(primo)) mandaEsitoProva(a, did, utente, nodo, esito, primo.ms)
            },
        )
        // Outcomes equal to "rifiuto_456" are sent before returning. The rest are sent afterwards,
        // so the caller does not wait for them.
        val (rifiuti, altri) = ProvaRelay.esitiDaMandare(ris).partition { it.second == "rifiuto_456" }
        for ((nodo, esito) in rifiuti) mandaEsitoProva(a, did, utente, nodo, esito, ris.ms)
        if (altri.isNotEmpty()) {
            // Launched on the application scope so the sends can continue after this function
            // returns, all sharing the final result's ms.
            a.scope.launch {
                for ((nodo, esito) in altri) mandaEsitoProva(a, did, utente, nodo, esito, ris.ms)
            }
        }
        return ris
    } finally {
        a.provePrivacyInCorso--
    }
}
