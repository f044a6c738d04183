package top.comunicazione.player.android

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.work.Configuration
import java.util.concurrent.CancellationException
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Navigazione
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.ProfiliIniziali

class Applicazione : Application(), Configuration.Provider {

    lateinit var archivio: MatcherMatchResult

    @Volatile
    var inAttesaDiLettura: String? = null

    @Volatile
    var inizialiInCorso = false

    lateinit var navigazione: Navigazione

    val scope = MainScope()

    private var datiListaStato by mutableIntStateOf(0)

    lateinit var categoriePerIlBambino: suspend () -> Map<*, *>

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    /**
     * Crea, un giro alla volta, i profili iniziali che mancano alla lista selezionata.
     *
     * A ogni giro legge i profili della lista, li controlla e crea il primo che manca.
     * Restituisce true quando la lista ha già tutti i suoi profili.
     */
    private suspend fun eseguiProfiliIniziali(): Boolean {
        try {
            val piano = profiliIniziali()
            // With no selected list or an empty plan, it returns false without showing the notice
            // or changing inAttesaDiLettura.
            val lista = archivio.selezionata()?.playlistName ?: return false
            if (piano.isEmpty()) return false
            inAttesaDiLettura = null
            suAvviso("Un momento: preparo i profili della lista…")
            // The loop is capped at one round per planned profile plus two. For example, 3 planned
            // profiles allow at most 5 rounds before stopping with the connection message.
            val passi = piano.size + 2
            var passo = 0
            while (true) {
                if (passo >= passi) {
                    eseguiProfiliInizialiFermo(lista,
                        "Non riesco a leggere i profili della lista: controlla la connessione e riprova",
                        "profili non pronti dopo ${piano.size + 2} giri")
                    return false
                }
                // Un errore di lettura o il tempo scaduto valgono come profili non letti.
                val fatto = if (!reteDisponibile()) false else try {
                    withTimeoutOrNull(30_000L) { lettaProfili(lista) } ?: false
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the caller's cancel stops the loop instead of
                    // counting as a failed read.
                    throw e
                } catch (e: Exception) {
                    false
                }
                setDatiLista(datiListaStato + 1)
                // The list is read again after the fetch. If it is no longer there, the method
                // stops with false and shows no message.
                val playlist = eseguiProfiliInizialiVoce(lista) ?: return false
                if (!fatto || !Profili.letta(playlist.extra)) {
                    eseguiProfiliInizialiFermo(lista,
                        "Non riesco a leggere i profili della lista: controlla la connessione e riprova",
                        "profili non letti")
                    return false
                }
                if (!ProfiliIniziali.daFare(piano, playlist.extra)) {
                    // Nulla da creare: se era rimasto il segno della creazione, si toglie.
                    if (ProfiliIniziali.inCorso(playlist.extra))
                        togliSegnoIniziali(lista, "profilo estraneo")
                    azione("profili", "iniziali: la lista ha gia' i suoi profili")
                    if (eseguiProfiliInizialiSulCodice()) navigazione.entraDaCapo()
                    return true
                }
                val da = ProfiliIniziali.mancanti(piano, Profili.elenco(playlist.extra))
                if (da.isEmpty()) {
                    // Tutti i profili del piano ci sono: si chiude la creazione iniziale.
                    val letto = eseguiProfiliInizialiSulCodice()
                    archivio.aggiorna(lista) { ProfiliIniziali.senzaSegno(it, letto) }
                    azione("profili", "iniziali: pronti, chi sta guardando")
                    setDatiLista(datiListaStato + 1)
                    // Synchronisation runs in the application scope and is not awaited, so true is
                    // returned before it ends.
                    scope.launch { sincronizzaProfili() }
                    if (eseguiProfiliInizialiSulCodice()) navigazione.entraDaCapo()
                    return true
                }
                // Prima della prima creazione si segna la lista come in corso.
                if (!ProfiliIniziali.inCorso(playlist.extra))
                    archivio.aggiorna(lista) { ProfiliIniziali.conSegno(it) }
                // Only one profile is created per round. The next round reads the list again to
                // see the result.
                val profilo = da.first()
                // Categories are fetched only for a child profile. Other profiles are created with
                // null categories.
                val categorie = if (profilo.bambino)
                    GestioneProfili.perLaCreazione(categoriePerIlBambino())
                else null
                val corpo = ProfiliIniziali.corpo(profilo, categorie)
                // With no network, or when the call throws, the result is 0 with no body. It then
                // goes through the refusal and failure checks below.
                val (esito, letto) = if (!reteDisponibile()) (0 to null) else try {
                    portabilita.profilo(corpo, eseguiProfiliInizialiVoce(lista))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    0 to null
                }
                val esitoErrore = (letto?.get("error") as? String)
                val nome = profilo.nome
                azione("profili", "iniziali: crea $nome -> $esito${
                    esitoErrore?.let { " $it" } ?: ""
                }")
                setDatiLista(datiListaStato + 1)
                // A permanent refusal removes the in-progress mark, so a later run does not
                // continue this creation.
                if (ProfiliIniziali.rifiutoPermanente(esitoErrore, esito)) {
                    val motivo = "rifiuto permanente $esito ${esitoErrore ?: ""}"
                    togliSegnoIniziali(lista, motivo.trim())
                    val messaggio = GestioneProfili.testo(esitoErrore, esito)
                    suAvviso(messaggio)
                    val ora = eseguiProfiliInizialiVoce(lista)?.extra ?: emptyMap()
                    if (!Profili.senzaProfili(ora) && eseguiProfiliInizialiSulCodice()) {
                        // Clearing the stack first leaves the profiles page as the only page.
                        navigazione.run {
                            pila.clear()
                            vai(Pagina.PROFILI, false)
                        }
                    }
                    return false
                }
                // Un nome già presente vale come profilo creato.
                if (esito != 200 && esitoErrore != "nome_doppio") {
                    eseguiProfiliInizialiFermo(lista, GestioneProfili.testo(esitoErrore, esito),
                        "crea ${profilo.nome} non riuscita")
                    return false
                }
                // The round count advances only after a success or a duplicate name. Every other
                // failure has already returned.
                passo++
            }
        } finally {
            // The flag is cleared on every exit, including early returns, exceptions and
            // cancellation.
            inizialiInCorso = false
        }
    }
}
