package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.launch
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.SerieScheda
import top.comunicazione.player.core.Xui

// Schermata della serie: sfondo, contenuto scorrevole, menù puntini, riquadro della trama,
// tendina delle stagioni e scelta delle versioni.
@Composable
fun PaginaSerie(applicazione: Applicazione, activity: MainActivity) {
    val richiesta = applicazione.schedaAperta
        ?: run {
            // With no series open, this asks the app for a request and returns before any state
            // below is created.
            LaunchedEffect(Unit) { applicazione.richiesta() } // difesa: nessuna serie scelta → rinvia
            return
        }

    val scope = rememberCoroutineScope()
    var dettagli by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var episodi by remember { mutableStateOf<Map<String, List<*>>>(emptyMap()) }
    var statoSerie by remember { mutableStateOf<SerieScheda.Stato?>(null) }
    var etichetta by remember { mutableStateOf<SerieScheda.Etichetta?>(null) }
    var toccato by remember { mutableStateOf(false) }
    // Every pointer event sets toccato to true. This effect restarts on that change and puts it
    // back to false.
    LaunchedEffect(toccato) { if (toccato) { toccato = false } }
    val titolo = richiesta.titolo
    var prefVisibile by remember { mutableStateOf(applicazione.ePreferitoVod(titolo)) }
    var elencoSaved by remember { mutableStateOf<List<Any?>>(emptyList()) }
    var ricarica by remember { mutableIntStateOf(0) } // ++ quando lo stato della serie cambia → ricompone
    var mostraVersioni by remember { mutableStateOf(false) }
    val touch = LocalTouch.current
    val scorrimento = ricordaScorrimento()
    val scrollCard = ricordaScorrimento()
    val vociMenu = remember { ArrayList<VoceMenu>() }
    // The size is passed as a lambda, so MenuTelecomando always reads the current number of
    // entries.
    val telecomando = remember { MenuTelecomando(false, { vociMenu.size }) }

    // Metadati ed episodi della serie, caricati una volta all'ingresso.
    LaunchedEffect(Unit) {
        dettagli = applicazione.caricaDettagli(titolo)
        episodi = applicazione.caricaEpisodi(titolo)
        elencoSaved = applicazione.riprese(true)
        // The keys are strings, so the order is lexicographic. For example, "1", "10", "2".
        statoSerie = SerieScheda.Stato(episodi.keys.sorted())
        ricarica++
    }

    // Tasto indietro: chiude prima menù, trama e versioni, poi la pagina.
    DisposableEffect(Unit) {
        val indietro = activity.registraIndietro {
            // The order matters: menu, then plot, then versions, and only last the page closes.
            // Each press closes one layer.
            when {
                telecomando.aperto -> { telecomando.aperto = false }
                statoSerie?.modale == true -> {
                    statoSerie?.modale = false
                    // Resets the plot scroll, so the next time it opens it starts from the top.
                    scope.launch { scrollCard.scrollTo(0) }
                }
                mostraVersioni -> { mostraVersioni = false }
                else -> { applicazione.chiudiScheda() }
            }
        }
        onDispose { indietro.remove() }
    }

    // On touch the top gap of the row goes from 20 to 13.
    val spostamento = if (touch) -7 else 0
    // Reading the counter here subscribes the page to it. Changes to fields of statoSerie take
    // effect on screen only through the ricarica++ that follows them.
    ricarica // letto qui: ogni ricarica ricompone la pagina
    val stato = statoSerie
    // Etichetta del pulsante play serie.
    etichetta = if (stato == null) null else Rw.etichettaPlay(
        episodi,
        if (applicazione.xxxNoto(titolo)) emptyList() else applicazione.riprese(true),
        titolo.id,
        stato.stagione,
    )

    Box(Modifier.fillMaxSize().pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                // awaitPointerEvent does not consume the event, so clicks still reach the
                // children.
                awaitPointerEvent()
                toccato = true
            }
        }
    }) {
        // backdrop_path può essere una lista (si usa il primo) o una stringa
        val sfondo = dettagli["backdrop_path"].let { b ->
            ((b as? List<*>)?.firstOrNull() as? String ?: b as? String)
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
        }
        SfondoDellaScheda(sfondo)

        // On touch everything inside is drawn at 75% of the current scale.
        CompositionLocalProvider(LocalScala provides LocalScala.current * (if (touch) 0.75f else 1f)) {
            Column(Modifier.fillMaxSize().verticalScroll(scorrimento).padding(40.tv)) {
                T(Xui.stringa(dettagli["name"]) ?: "", 60, Colori.oro, 700)
                Row(Modifier.padding(top = (20 + spostamento).tv)) {
                    etichetta?.let { eti ->
                        T(eti.testo, 35, Colori.scheda, 600,
                            Modifier.clickable { applicazione.riproduciSerie(titolo, stato?.stagione) })
                    }
                    T("Versioni", 35, Colori.scheda, 600,
                        Modifier.padding(start = 20.tv).clickable { mostraVersioni = true })
                    T(if (prefVisibile) "Preferito" else "Aggiungi ai preferiti", 35, Colori.oro, 600,
                        Modifier.padding(start = 20.tv).clickable {
                            // The local state is switched first, then the new value is saved.
                            prefVisibile = !prefVisibile
                            applicazione.preferitoVod(titolo, prefVisibile)
                        })
                }
            }
        }

        if (telecomando.aperto) {
            MenuPuntini(vociMenu, telecomando) {
                telecomando.aperto = false
                ricarica++
            }
        }

        // Riquadro modale della trama
        if (stato != null && stato.modale) {
            Box(
                Modifier.fillMaxSize()
                    .background(Color(0xCC000000), RectangleShape)
                    .clickable(remember { MutableInteractionSource() }, null) {
                        stato.modale = false
                        ricarica++
                    },
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    Modifier.fillMaxWidth(0.7f).fillMaxHeight(0.8f)
                        .clip(forma(15))
                        .background(Color(0x99000000), RectangleShape)
                        .border(3f.tv, Color(0x40FFFFFF), forma(15))
                        .padding(40.tv)
                        .clickable(remember { MutableInteractionSource() }, null) { },
                ) {
                    // The text shown is "Trama".
                    T("Trama:".trimEnd(':'), 35, Colori.oro, 600, Modifier.padding(bottom = 20.tv))
                    Column(Modifier.fillMaxSize().verticalScroll(scrollCard)) {
                        val contenuto = Xui.stringa(dettagli["plot"])
                            ?: Xui.stringa(dettagli["description"])
                            ?: "Nessuna descrizione"
                        T(contenuto, 35, Colori.scheda, lineHeightScale = 1.35f)
                    }
                }
            }
        }

        if (stato != null && stato.tendina) {
            val voci = stato.stagioniOrdinate.map { s ->
                "Stagione " + s + " (" + (episodi[s]?.size ?: 0) + " episodi)"
            }
            val indice = stato.stagioniOrdinate.indexOf(stato.stagione)
            // If the current season is not in the list (indexOf gives -1), the first entry is
            // highlighted.
            val attuale = if (indice < 0) 0 else indice
            Tendina("Stagione", voci, attuale, {
                stato.tendina = false
                ricarica++
            }) { scelta ->
                stato.stagione = stato.stagioniOrdinate[scelta]
                ricarica++
            }
        }
    }

    // It sits outside the Box and is drawn after it, so it covers the whole page.
    if (mostraVersioni) {
        TendinaVersioni(applicazione, titolo, { mostraVersioni = false })
    }
}
