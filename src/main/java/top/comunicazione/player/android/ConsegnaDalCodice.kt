package top.comunicazione.player.android

import top.comunicazione.player.core.Accesso.Esito
import top.comunicazione.player.core.Attivazione.Consegna
import top.comunicazione.player.core.Pagina

internal suspend fun Applicazione.consegnaDalCodice(
    tentativo: Int,
    c: Consegna,
    suEsito: (Boolean, String?) -> Unit,
) {
    // Start time, used for the elapsed ms in the "accesso finito" step.
    val inizio = orologio.tempo
    // Rileggi i DNS prima del login; un errore qui non ferma l'accesso.
    try { config.rileggi() } catch (e: kotlin.coroutines.cancellation.CancellationException) { throw e } catch (_: Exception) {}
    passoAttivazione(
        "accesso iniziato",
        mapOf("da" to "codice", "tentativo" to tentativo, "dns" to config.allDns().size),
    )
    // Su Errore: spiegazione per l'utente + causa per il log.
    val esito = try {
        accesso.accedi(c.username, c.password, c.username, true)
    } catch (e: Exception) {
        Esito.Errore("Credenziali non valide").also { it.perche("errore: ${e.javaClass.simpleName}") }
    }
    // motivo and categoria stay null unless esito is Errore.
    val riuscito = esito is Esito.Ok
    val motivo = (esito as? Esito.Errore)?.motivo
    val categoria = (esito as? Esito.Errore)?.categoria
    passoAttivazione(
        "accesso finito",
        mapOf("riuscito" to riuscito, "ms" to (orologio.tempo - inizio), "perche" to motivo, "categoria" to categoria),
    )
    // Runs on success and failure alike; motivo is null when the login succeeded.
    attivazione.dopoConsegna(PlaylistsPerAttivazione(this), c.username, if (riuscito) "entrata" else "accesso_fallito", "codice", motivo)
    // A throwing callback must not block the alert or dopoInserimento below.
    try { suEsito(riuscito, categoria) } catch (_: Exception) {}
    if (!riuscito) {
        // Alert only when tentativo is 1 or less, so later retries fail silently.
        if (tentativo <= 1) suAvviso((esito as Esito.Errore).messaggio)
        return
    }
    dopoInserimento()
    // Log: la tappa in cui l'app ha portato dopoInserimento — dove atterriamo, non da dove arriviamo.
    passoAttivazione(
        when (navigazione.corrente) {
            Pagina.DASHBOARD -> "dashboard"
            Pagina.PROFILO -> "primo profilo"
            Pagina.PIN_PROFILO -> "chi sta guardando"
            Pagina.PROFILI -> if (inizialiInCorso) "profili iniziali" else "profili non letti"
            // Ogni altra pagina è registrata col suo nome.
            else -> navigazione.corrente.name.lowercase()
        },
        emptyMap(),
    )
}
