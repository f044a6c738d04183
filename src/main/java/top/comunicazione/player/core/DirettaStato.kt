package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import java.io.StringReader
import java.util.concurrent.CancellationException

/**
 * Cache in-app di un tab del Live, mantenuta al di fuori del composable che la usa.
 * [aggiorna] riscarica solo se non c'e' ancora una risposta o se dall'ultima lettura
 * e' passato almeno l'intervallo indicato.
 */
class DirettaStato(private val scarica: suspend () -> Risposta) {
    private var letta: Long = 0L

    // Ogni risposta letta viene pubblicata, anche se uguale alla precedente.
    var risposta: Diretta.Risposta? by mutableStateOf<Diretta.Risposta?>(null, neverEqualPolicy())
        private set

    suspend fun aggiorna(ora: Long, intervallo: Long): Boolean {
        // Within the interval an existing response is kept: with letta 1000, intervallo 60000 and
        // ora 30000, 29000 < 60000 skips the download.
        if (risposta != null && ora - letta < intervallo) return false
        val testo = try {
            val ricevuta = scarica()
            // A non-ok reply or missing body leaves the previous response and read time untouched.
            if (!ricevuta.ok) return false
            ricevuta.body
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine actually stops; the generic catch below
            // would otherwise swallow it as a failed fetch.
            throw e
        } catch (e: Exception) {
            return false
        } ?: return false
        // Un payload illeggibile vale come risposta mancante.
        val nuova = try {
            snelliscDiretta(testo)
        } catch (e: Exception) {
            null
        } ?: return false
        risposta = nuova
        // The read time advances only on success, so after any failure the next call retries
        // regardless of the interval.
        letta = ora
        return true
    }
}

// Legge il payload del tab con il lettore JSON proprio, senza data class intermedie:
// scarta le voci senza varianti valide o senza nome e ordina le voci per rango.
internal fun snelliscDiretta(testo: String): Diretta.Risposta? {
    // A root that is not an object yields null, which aggiorna treats as a failed read.
    val radice = Json.Lettore(StringReader(testo)).valore() as? Map<*, *> ?: return null
    val voci = (radice["voci"] as? List<*>).orEmpty().mapNotNull { v ->
        val vm = v as? Map<*, *> ?: return@mapNotNull null
        val varianti = (vm["varianti"] as? List<*>).orEmpty().mapNotNull varianti@{ wv ->
            val wm = wv as? Map<*, *> ?: return@varianti null
            val id = ArchivioServer.id(wm["id"]) ?: return@varianti null
            Diretta.Variante(
                id = id,
                categorie = (wm["cat"] as? List<*>).orEmpty().mapNotNull { ArchivioServer.id(it) },
                qualita = wm["q"].stringa()?.ifBlank { null },
                nome = wm["nome"].stringa()?.ifBlank { null },
                categoriaNome = wm["cat_nome"].stringa()?.ifBlank { null },
                visioni = wm["visioni"].stringa()?.toDoubleOrNull()?.toInt() ?: 0,
                canale = wm["canale"].stringa()?.ifBlank { null },
            )
        }
        if (varianti.isEmpty()) return@mapNotNull null
        // Il programma e' valido solo se ha il titolo (t).
        val prog = vm["prog"].obj()?.let progOk@{ w ->
            Diretta.Prog(
                titolo = w["t"].stringa() ?: return@progOk null,
                inizio = w["i"].stringa(),
                fine = w["f"].stringa(),
                img = w["img"].stringa()?.ifBlank { null },
                cat = w["cat"].stringa(),
                descrizione = w["d"].stringa()?.ifBlank { null },
                st = w["st"].stringa()?.ifBlank { null },
            )
        }
        // Entries sort by rango afterwards; sortedBy is stable, so ties and the default 0 keep
        // payload order.
        Diretta.Voce(
            rango = vm["rango"].stringa()?.toDoubleOrNull()?.toInt() ?: 0,
            evento = vm["evento"] == true,
            certo = vm["certo"] == true,
            nome = vm["nome"].stringa() ?: return@mapNotNull null,
            prog = prog,
            visioni = vm["visioni"].stringa()?.toDoubleOrNull()?.toInt() ?: 0,
            icona = vm["icona"].stringa()?.ifBlank { null },
            varianti = varianti,
            canali = vm["canali"].arr().orEmpty().mapNotNull { it.stringa()?.ifBlank { null } },
            comp = vm["comp"].stringa()?.ifBlank { null },
            giornata = vm["giornata"].stringa()?.toDoubleOrNull()?.toInt(),
            calcio = vm["calcio"].stringa()?.ifBlank { null },
            chiave = vm["chiave"].stringa()?.ifBlank { null },
        )
    }.sortedBy { it.rango }
    // Valore grezzo dell'istante del server: la conversione e' lasciata al consumatore.
    val adesso = radice["adesso"].stringa()
    return Diretta.Risposta(adesso = adesso, voci = voci)
}
