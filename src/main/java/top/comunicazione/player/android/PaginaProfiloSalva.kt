/*
 * Sends a create or edit request for the submitted draft, then moves the page state according to
 * the response. Creating a first profile first reads the playlist: profiles already present or an
 * unreadable list stop before any request is sent. On status 200 it works out the new profile
 * number, may raise the child PIN notice, then enters the profile, goes back, or stays in the
 * editor and re-syncs the saved draft with the live one. On any other status it restores the draft
 * through paginaProfiloTipoNonAndato and shows the error text, with two codes handled apart.
 * inCorso is cleared on every path out of the first-profile check and after the request.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.comunicazione.player.android.Ordine.paginaProfiloElenco
import top.comunicazione.player.core.DownloadUtils
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.StileProfilo

/**
 * Salva la bozza inviata e aggiorna la pagina secondo l'esito della risposta.
 */
internal suspend fun salvaProfilo(
    inviata: GestioneProfili.Bozza,
    crea: ProceduraProfilo,
    app: Applicazione,
    pl: Playlist,
    prima: Set<Int>,
    esci: Boolean,
    profiliPrima: List<Profilo>,
    inCorso: MutableState<Boolean>,
    pinCambiato: MutableState<Boolean>,
    ambitoCambiato: MutableState<Boolean>,
    modifica: Applicazione.ModificaProfilo,
    avvisoBambino: MutableState<Boolean>,
    stileDopo: MutableState<Boolean?>,
    stileAcceso: MutableState<Boolean>,
    bozza: MutableState<GestioneProfili.Bozza>,
    salvata: MutableState<GestioneProfili.Bozza>,
) {
    // Il primo profilo si crea solo se la lista risulta ancora senza profili.
    if (inviata.n == null && crea.primoProfilo) {
        // Only VUOTA falls through to the request; the other two results clear inCorso and return
        // without saving.
        when (app.letturaPrimoProfilo(pl)) {
            Applicazione.LetturaPrimo.VUOTA -> Unit
            Applicazione.LetturaPrimo.CON_PROFILI -> {
                inCorso.value = false
                app.azione("profili", "primo profilo: la lista ha gia' profili, niente crea")
                suAvviso("Questa lista ha già dei profili")
                // Se la lista e' quella selezionata si rientra, altrimenti si torna ai profili.
                val selezionata = app.archivio.selezionata()
                if (selezionata?.playlistName == pl.playlistName) {
                    app.navigazione.entraDaCapo()
                } else {
                    app.navigazione.vai(Pagina.PROFILI)
                }
                return
            }
            Applicazione.LetturaPrimo.NON_LETTA -> {
                inCorso.value = false
                app.azione("profili", "primo profilo: profili non letti, niente crea")
                suAvviso("Non riesco a leggere i profili della lista: " +
                    "controlla la connessione e riprova")
                return
            }
        }
    }
    // A null n marks a new profile; it picks the action name, decides whether settings are sent
    // and steers most branches below.
    val operazione = if (inviata.n == null) "crea" else "modifica"
    val r = app.salvaProfilo(pl, GestioneProfili.richiesta(
        azione = operazione,
        bozza = inviata,
        pinConosciuto = pinCambiato.value,
        confermato = ambitoCambiato.value,
        impostazioni = if (inviata.n == null) {
            // Settings go out only on creation: StileProfilo.CHIAVE gets 1 when crea.scelta is 0
            // and 0 for any other choice, so scelta 2 gives 0.
            mapOf(StileProfilo.CHIAVE to if (crea.scelta == 0) 1 else 0)
        } else {
            null
        },
    ))
    // Cleared before the status is read, so the progress state ends on success and on failure
    // alike.
    inCorso.value = false
    val creato = r.n
    when {
        r.stato == 200 -> {
            // Numero del profilo creato: quello della risposta, altrimenti il primo comparso
            // nell'elenco rispetto a prima (non per il primo profilo).
            val numero = when {
                // An edit never yields a number, so DownloadUtils.valore is left unchanged.
                inviata.n != null -> null
                creato != null -> creato
                // A first profile without r.n stays null; otherwise the set difference gives, for
                // prima {1, 2} and a refreshed list [1, 2, 5], the number 5, and null when nothing
                // is new.
                crea.primoProfilo -> null
                else -> (paginaProfiloElenco(app, modifica).map { it.n } - prima).firstOrNull()
            }
            // Stores the list and the new number as a pair in the shared DownloadUtils.valore,
            // only when a number was found.
            if (numero != null) {
                DownloadUtils.valore = modifica.lista to numero
            }
            // When leaving after creating a child profile, a positive avvisoPinBambino check on
            // the lists before and after takes precedence: returning here skips the message and
            // every navigation below.
            if (esci && inviata.n == null && inviata.tipo == "bambino") {
                val login = GestioneProfili.avvisoPinBambino(
                    profiliPrima, paginaProfiloElenco(app, modifica))
                if (login) {
                    app.azione("profili", "avviso pin 0000 dopo il bambino")
                    avvisoBambino.value = true
                    return
                }
            }
            if (esci && crea.primoProfilo) {
                // Creato il primo profilo, si entra subito nel profilo.
                suAvviso("Profilo salvato")
                if (numero != null) {
                    app.azione("profili", "primo profilo creato: entra $numero")
                    // entraNelProfilo gives null on success or an error text; any other exception
                    // becomes a connection message, while CancellationException is rethrown so
                    // coroutine cancellation still propagates.
                    val errore = try {
                        app.entraNelProfilo(pl, numero)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        "Nessuna connessione a internet"
                    }
                    if (errore == null) app.navigazione.vai(Pagina.DASHBOARD)
                    else suAvviso(errore)
                } else {
                    // Without a number the profile cannot be entered directly, so navigation
                    // restarts with entraDaCapo.
                    app.azione("profili", "primo profilo creato, risposta senza n")
                    app.navigazione.entraDaCapo()
                }
            } else if (esci) {
                suAvviso("Profilo salvato")
                // Non-first creations and edits that exit return to the previous page after the
                // message.
                app.navigazione.indietro()
            } else {
                // Staying in the editor: the change flags are reset, since the draft just sent is
                // now the saved one.
                pinCambiato.value = false
                ambitoCambiato.value = false
                // L'avviso sul PIN 0000 serve solo se il profilo salvato non era gia' un bambino.
                val eraBambino = profiliPrima
                    .find { inviata.n != null && it.n == inviata.n }?.bambino == true
                // For a new profile n is null, so eraBambino is false and creating a child always
                // runs the notice check.
                if (inviata.tipo == "bambino" && !eraBambino) {
                    if (GestioneProfili.avvisoPinBambino(
                            profiliPrima, paginaProfiloElenco(app, modifica))
                    ) {
                        app.azione("profili", "avviso pin 0000 dopo il bambino (editor)")
                        avvisoBambino.value = true
                    }
                }
                // A deferred style is consumed once; it is cleared even when it matches the
                // current one and nothing is applied.
                val s2 = stileDopo.value
                if (s2 != null) {
                    stileDopo.value = null
                    // Lo stile rimandato si applica solo se diverso da quello acceso.
                    if (stileAcceso.value != s2) {
                        paginaProfiloStile(app, modifica, stileAcceso, bozza, s2)
                    }
                }
                // Il salvato riprende PIN e ambito del profilo riletto dall'elenco, se c'e'.
                val dalServer = inviata.n?.let { n ->
                    paginaProfiloElenco(app, modifica).firstOrNull { it.n == n }
                }
                // Ambito falls back to the sent one when the profile is missing or its server
                // value is null; pin instead takes the server value whenever the profile is found.
                val pinAmbito = dalServer?.pinAmbito ?: inviata.pinAmbito
                val pinBase = if (dalServer != null) dalServer.pin else inviata.pin
                salvata.value = inviata.copy(pin = pinBase, pinAmbito = pinAmbito)
                // La bozza prende i PIN salvati; un PIN cambiato nel frattempo nel campo resta.
                if (bozza.value.pinAmbito != pinAmbito ||
                    (bozza.value.pin == inviata.pin && bozza.value.pin != pinBase)) {
                    // Example: sent PIN A, server PIN B, field still A, so the field becomes B; if
                    // C was typed meanwhile, C stays and only pinAmbito is updated.
                    bozza.value = bozza.value.copy(
                        pin = if (bozza.value.pin == inviata.pin) pinBase else bozza.value.pin,
                        pinAmbito = pinAmbito)
                }
            }
        }
        else -> {
            // This case returns right after its message, so the generic handling at the end does
            // not run a second time.
            if (r.codice == "pin_adulto_richiesto") {
                // Runs before the check below, so the comparison reads salvata as it stands after
                // this call.
                paginaProfiloTipoNonAndato(stileDopo, salvata, pinCambiato, ambitoCambiato, bozza, inviata)
                // Un profilo esistente torna ai PIN salvati, se quelli inviati erano diversi.
                if (inviata.n != null &&
                    (inviata.pin != salvata.value.pin || inviata.pinAmbito != salvata.value.pinAmbito)) {
                    pinCambiato.value = false
                    ambitoCambiato.value = false
                    bozza.value = bozza.value.copy(pin = salvata.value.pin, pinAmbito = salvata.value.pinAmbito)
                }
                suAvviso(GestioneProfili.testo(r.codice, r.stato))
                return
            }
            // Il primo profilo non puo' essere un bambino: si torna al passo dello stile.
            if (inviata.n == null && r.codice == "ultimo_adulto") {
                app.azione("profili", "crea: ultimo_adulto, il primo profilo e' un adulto")
                // The draft type, step, choice and refusal flag are all set before returning, so
                // the style step reopens with choice 2 and bambinoRifiutato on.
                bozza.value = bozza.value.copy(tipo = "adulto_xxx")
                crea.vai(ProceduraProfilo.Passo.STILE)
                crea.scelta = 2
                crea.bambinoRifiutato = true
                return
            }
            // Any other failure restores the draft and shows the text GestioneProfili.testo builds
            // from the code and status.
            paginaProfiloTipoNonAndato(stileDopo, salvata, pinCambiato, ambitoCambiato, bozza, inviata)
            suAvviso(GestioneProfili.testo(r.codice, r.stato))
        }
    }
}
