package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import top.comunicazione.player.core.ProvaRelay
import top.comunicazione.player.core.Proxy

/** Scelta della Privacy: a OFF la spegne subito, a ON riprende il relay se la
 * scelta è già ON, altrimenti passa da una prova. Un fallimento della prova
 * rilegge lo stato con [Applicazione.rileggiPrivacy] e spiega il motivo (un
 * codice dell'account lo traduce 'messaggioAccount'). L'esito sta in
 * [messaggioOra] e in 'suMessaggio', se dato.
 *
 * @param origine indica da dove parte la scelta, per [Applicazione.azione].
 * @param breve mette solo "Privacy attiva" e "Privacy disattivata",
 *   senza le spiegazioni lunghe, ed evita il messaggio "Impostazioni salvate".
 * @param pillola nel commutare conta come attiva solo una Privacy anche in uso.
 */
class SceltaPrivacy(
    val app: Applicazione,
    val scope: CoroutineScope,
    private val origine: String,
    val breve: Boolean = false,
    private val pillola: Boolean = breve
) {
    /** Passato ad [Applicazione.impostaPrivacy]. */
    var dopoCambio: (() -> Unit)? = null

    /** Chiamato a ogni messaggio non nullo. */
    var suMessaggio: ((String?) -> Unit)? = null

    /** Esito corrente in chiaro, o null quando è pulito; lo mostra il bottone. */
    var messaggioOra by mutableStateOf<String?>(null)
        private set

    /** Vero mentre la prova lanciata da [scegli] è in corso. */
    var provaInCorso by mutableStateOf(false)
        private set

    /** Passato ad [Applicazione.riprendiRelay]. */
    val dopoRiprova: () -> Unit = { dopoCambio?.invoke() }

    /** Inverte la scelta corrente. */
    fun commuta() {
        // With pillola, a choice that is ON but not in use counts as off, so commuta turns it on.
        scegli(!(if (pillola) app.privacyScelta && app.privacy.inUso else app.privacyScelta))
    }

    /** Porta la scelta a 'scelta'. A false è immediata; a true riprende il
     * relay se la scelta è già ON, altrimenti passa dalla prova e l'esito la
     * conferma o la rifiuta. */
    fun scegli(scelta: Boolean) {
        // The level and counters are reset before every branch, including turning it off.
        val privacy = app.privacy
        privacy.livelloA(0)
        privacy.tenuta = 0
        privacy.giriAllaProva = privacy.giriFraLeProve
        // A disattivare niente prova: si spegne subito.
        if (!scelta) {
            if (app.privacyScelta) {
                app.impostaPrivacy(false, false, dopoCambio)
                if (breve) {
                    setMessaggio("Privacy disattivata")
                    return
                }
                setMessaggio(null)
                suAvviso("Impostazioni salvate")
            }
            return
        }
        // Already ON and not direct for the list: only the relay is resumed, with no test. The
        // message appears only if the relay was not in use, the resume reports true, and breve is
        // false.
        if (app.privacyScelta && !app.privacy.direttaPerLista) {
            // La scelta è già ON: si riprende solo il relay.
            if (!app.privacy.inUso && app.riprendiRelay(dopoRiprova) && !breve) {
                setMessaggio(null)
                suAvviso("Impostazioni salvate")
            }
            return
        }
        // Stops a second test from starting while one is still running.
        if (provaInCorso) return
        // Any silent test is cancelled and cleared, so it cannot run alongside this one.
        app.provaInSilenzio?.cancel()
        app.provaInSilenzio = null
        provaInCorso = true
        setMessaggio("Prova della Privacy in corso…")
        scope.launch {
            // If the test is cancelled, the exception passes through finally and nothing after it
            // runs.
            val esito = try {
                provaRelay(app)
            } finally {
                // Anche se la prova si interrompe il bottone torna libero.
                provaInCorso = false
            }
            app.azione(origine, "prova privacy: ${ProvaRelay.testoEsito(esito)}")
            if (esito.esito == ProvaRelay.Esito.OK) {
                // The choice can already be ON here when the list was direct, so only the relay is
                // resumed.
                if (app.privacyScelta) {
                    app.riprendiRelay(dopoRiprova)
                    if (!breve) {
                        setMessaggio("Privacy attiva: i flussi passano dal nodo")
                        suAvviso("Impostazioni salvate")
                    }
                } else {
                    app.impostaPrivacy(true, false, dopoCambio)
                    if (breve) setMessaggio("Privacy attiva") else {
                        setMessaggio("Privacy attiva: i flussi passano dal nodo")
                        suAvviso("Impostazioni salvate")
                    }
                }
            } else {
                // The failure is recorded and the state reread before the message explains the
                // reason.
                app.privacy.provaFallita(false)
                app.rileggiPrivacy()
                app.azione("privacy", "prova fallita: la scelta ON, la lista diretta")
                app.segnalaPrivacy("prova_fallita", null)
                setMessaggio(
                    when (esito.esito) {
                        // The when must cover every value of Esito, so OK is listed even in the
                        // failure branch.
                        ProvaRelay.Esito.OK -> "Privacy attiva: i flussi passano dal nodo"
                        ProvaRelay.Esito.LISTA_NON_ACCETTA -> "La tua lista non accetta la Privacy"
                        ProvaRelay.Esito.CANALE_FALLITA ->
                            esito.codice?.let { Proxy.messaggioAccount(it) }
                                ?: "Nome utente o password non validi per questa lista: contatta chi fornisce il servizio"
                        ProvaRelay.Esito.NODI_IRRAGGIUNGIBILI, ProvaRelay.Esito.RETE -> "La Privacy non risponde adesso, riprova"
                        ProvaRelay.Esito.NESSUN_NODO -> "Nessun nodo della Privacy disponibile adesso, riprova più tardi"
                        ProvaRelay.Esito.CANALE_NON_INCLUSA -> "La Privacy non è inclusa nella tua lista: chiedi a chi fornisce il servizio"
                    }
                )
            }
        }
    }

    fun setMessaggio(msg: String?) {
        messaggioOra = msg
        // A null clears the shown text but never calls suMessaggio.
        msg?.let { suMessaggio?.invoke(it) }
    }
}

/** Ripete la prova della Privacy in un lavoro a parte, annullabile tramite
 * [Applicazione.provaInSilenzio]. */
@OptIn(DelicateCoroutinesApi::class)
suspend fun Applicazione.riprovaPrivacyInSilenzio(): ProvaRelay.Risultato {
    // The test is not tied to the caller's scope. It is cancelled only through provaInSilenzio.
    val lavoro = GlobalScope.async { provaRelay(this@riprovaPrivacyInSilenzio) }
    provaInSilenzio = lavoro
    try {
        return lavoro.await()
    } finally {
        // This clears only its own job. scegli may have replaced or cleared it in the meantime.
        if (provaInSilenzio === lavoro) provaInSilenzio = null
    }
}
