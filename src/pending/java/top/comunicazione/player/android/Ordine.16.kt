package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.CercaServer
import top.comunicazione.player.core.CercaTradizionale
import top.comunicazione.player.core.Collega
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.TastieraStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Xui

// Apre la cella scelta in una riga dei risultati: un programma in TV, un canale
// oppure la scheda del titolo.
internal fun apriCella(
    applicazione: Applicazione,
    pillole: List<Titolo>,
    categorie: LinkedHashSet<String>,
    conteggi: HashMap<String, Int>,
    piuCercati: List<PiuCercati.Scelta>,
    nomiLive: HashMap<String, String>,
    riga: RigheHome.Riga,
    indice: Int
) {
    if (riga.tipo == RigheHome.Tipo.IN_TV) {
        val programma = riga.programmi.getOrNull(indice) ?: return
        CercaModerno.apri(applicazione, programma)
        return
    }
    val titolo = riga.titoli?.getOrNull(indice) ?: return
    val id = riga.id
    // A true result means the pill has opened the title, so nothing else runs.
    if (CercaModerno.apriPillola(applicazione, id, titolo, pillole)) return
    val categoria = titolo.categoryId
    // A choice is counted only when the title has no category or one not already in the set.
    if (categoria == null || categoria !in categorie) {
        CercaModerno.contaScelta(applicazione, id, titolo, conteggi)
    }
    // Fra i più cercati, un risultato live apre subito il canale.
    val scelta = CercaModerno.voce(piuCercati, titolo, id)
        ?.takeIf { id == "cerca-piu-live" && it.sez == "live" }
    // Only the most-searched row with id "cerca-piu-live" opens a channel directly, and only for
    // results from the "live" section.
    if (scelta != null) {
        val nome = scelta.risultato.nome
        applicazione.apriCanaleDiretto(
            Canale(titolo.id, nome, titolo.locandina, null, titolo.categoryId, nome)
        )
        return
    }
    if (id == "cerca-canali") {
        // This uses the name recorded by daServer for the "live" section, or the title's own name
        // if none was recorded.
        val nome = nomiLive[titolo.id] ?: titolo.nome
        applicazione.apriCanaleDiretto(
            Canale(titolo.id, nome, titolo.locandina, null, titolo.categoryId, nome)
        )
        return
    }
    applicazione.azione("ricerca", "apri $id")
    applicazione.apriScheda(titolo)
}

// Trasforma le risposte del server per una sezione in titoli, annotando i nomi
// dei canali live e le chiavi di ogni variante.
internal fun daServer(
    risposte: Map<String, List<*>>,
    completa: Boolean,
    ordine: Map<String, *>,
    categorie: LinkedHashSet<String>,
    nomiLive: HashMap<String, String>,
    chiavi: HashMap<String, String>,
    sez: String,
    chiave: Boolean,
    sezione: CercaTradizionale.Sezione?
): List<Titolo> {
    // A missing section yields no titles and leaves both maps untouched.
    if (sezione == null) return emptyList()
    val inSezione = { categoria: String -> categoria in sezione.ammesse(completa) }
    val scelte = CercaServer.scegli(
        risposte[sez] ?: emptyList(),
        sezione.ammesse(completa),
        ordine
    ) { categoria: String -> categoria !in categorie && inSezione(categoria) }
    return scelte.map { scelta ->
        if (sez == "live") {
            nomiLive[scelta.variante.id] = scelta.risultato.nome
        }
        // Keys look like "live:42", so the same id in another section gets its own entry; a repeat
        // within a section overwrites it.
        chiavi["$sez:${scelta.variante.id}"] = scelta.risultato.chiave
        CercaServer.titolo(scelta, chiave)
    }
}

internal fun scrivi(applicazione: Applicazione, testo: MutableState<String>, nuovo: String) {
    testo.value = nuovo
    // The field and the application keep the same text, so the query survives leaving the page.
    applicazione.ricercaTradizionale = nuovo
}

@Composable
fun PaginaCollega(applicazione: Applicazione) {
    // Il collegamento resta nell'applicazione.
    val collega = applicazione.collega ?: remember {
        Collega { applicazione.azione("collega", it) }.also { applicazione.collega = it }
    }
    val playlist = remember { applicazione.archivio.lista() }
    val selezionata = applicazione.archivio.selezionata()
    val indice = remember {
        // With no matching playlist, -1 becomes 0, the first playlist.
        mutableIntStateOf(
            playlist.indexOfFirst { it.playlistName == selezionata?.playlistName }.coerceAtLeast(0)
        )
    }
    val codice = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val touch = LocalTouch.current
    val focus = remember { FocusRequester() }
    val activity = LocalContext.current as? MainActivity
    val tastiera = remember { mutableStateOf(false) }

    fun avanti() {
        applicazione.azione("collega", "avanti")
        collega.imposta(codice.value)
    }

    // Tiene solo le cifre, al massimo 8.
    fun soloCifre(testo: String): String = testo.filter { it in '0'..'9' }.take(8)

    // This runs again when the code or the chosen playlist changes.
    LaunchedEffect(collega.codice, indice.intValue) {
        // An empty playlist list passes null.
        collega.aggiorna(playlist.getOrNull(indice.intValue))
    }
    LaunchedEffect(collega.fase) {
        // On touch screens focus is left alone; otherwise it is requested again on every phase
        // change.
        if (!touch) focus.requestFocus()
    }
    val dimensione = if (touch) 22 else 35
    val verticale = Xui.verticale(applicazione.stileModerno.acceso, touch, Pagina.COLLEGA, false)
    val corpo: @Composable () -> Unit = {
        CorpoCollega(collega, dimensione, touch, focus, applicazione, playlist, codice, tastiera, indice, scope)
    }
    if (verticale) {
        PaginaVerticale("Collega una TV", "collega-verticale", { applicazione.indietro() }) {
            corpo()
        }
    } else {
        PaginaGestione(applicazione, "Collega una TV", corpo)
    }
    // The keyboard is shown only when the context is a MainActivity.
    if (tastiera.value && activity != null) {
        ScriviNomeNostro(
            activity,
            codice.value,
            "Codice della TV (8 cifre)",
            { tastiera.value = false },
            TastieraStato.Modo.CIFRE,
            8,
            { soloCifre(it) },
            { testo ->
                codice.value = testo
                tastiera.value = false
                avanti()
            }
        )
    }
}
