/*
 * Builds the detail sheet for one film or series. SchedaModerno and SchedaModernoSopra only pick
 * the title and pass it to SchedaModernoCorpo. SchedaModernoCorpo loads server, catalogue and
 * related data in a coroutine and derives plot, cast, trailer id, resume point and season order.
 * It pushes these into the shared SchedaModernoStato through SideEffect. On touch devices it hands
 * everything to SchedaTelefono and stops; otherwise it draws the backdrop, the rising veil from
 * TendinaScheda and PannelloEpisodi, all driven by stato.pannello and animated values, and both
 * paths show ModaleScelta whenever stato.versioneFuoco is zero or more.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Prestazioni
import top.comunicazione.player.core.RaggruppaTitoli
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.SceltaQualita
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.Vod

// Chiavi semantiche lette dai test della scheda.
val AlfaRighe = SemanticsPropertyKey<Float>("AlfaRighe")
/**
 * Receives the tendina animation fraction, so tests can read how far the veil has risen; AlfaRighe
 * receives the product of righe and salitaSopra.
 */
val FrazioneZoom = SemanticsPropertyKey<Float>("FrazioneZoom")

// Etichetta bianca sopra il titolo (novità o classifica).
@Composable
internal fun EtichettaScheda(tipo: Vetrine.Etichette.Tipo, q: String?) {
    // Chooses the text by ordinal, so the branches depend on the declaration order of
    // Vetrine.Etichette.Tipo; for ordinal 3 a null q yields "Ora in " with nothing after it, and q
    // "abc" yields "Ora in ABC".
    val testo = when (tipo.ordinal) {
        0 -> "Nuovo episodio"
        1 -> "Nuova stagione"
        2 -> "Aggiunto di recente"
        3 -> "Ora in {q}".replace("{q}", (q ?: "").uppercase())
        else -> throw NoWhenBranchMatchedException()
    }
    Box(
        Modifier
            .padding(bottom = 10.tv)
            .background(Color.White, forma(6))
            .padding(horizontal = 10.tv, vertical = 3.tv),
    ) {
        T(testo, 16, Color.Black, 700, unaRiga = true)
    }
}

// Pannello stagioni (colonna sinistra) + episodi della stagione scelta.
@Composable
fun PannelloEpisodi(
    applicazione: Applicazione,
    titolo: Titolo,
    stato: SchedaModernoStato,
    stagioni: List<String>,
    episodi: Map<String, List<Episodio>>,
    tocco: Boolean,
    onStagione: (Int) -> Unit,
    onApri: (Episodio, Long) -> Unit,
    onScarica: (Episodio) -> Unit,
) {
    // Seasons sit on the left at a fixed width, and the episodes of the selected season fill the
    // remaining width through weight(1f).
    Row(Modifier.fillMaxSize().testTag("scheda-episodi")) {
        val spazio = 10.tv
        // Converted to pixels because animateScrollToItem takes its offset in pixels, not dp.
        val spazioPx = with(LocalDensity.current) { spazio.toPx() }
        // The season list starts one item above the selected season, clamped to 0, so seasons 0
        // and 1 both start at the top.
        val statoStagioni = ricordaLista("stagioni", (stato.stagione - 1).coerceAtLeast(0), 0)
        // Re-runs when the season, the focus zone or the number of seasons changes. The isNotEmpty
        // check is needed because coerceIn throws when lastIndex is -1. The negative offset leaves
        // the chosen season one gap below the top of the list instead of flush with it.
        LaunchedEffect(stato.stagione, stato.zona, stagioni.size) {
            if (stagioni.isNotEmpty()) {
                statoStagioni.animateScrollToItem(
                    stato.stagione.coerceIn(0, stagioni.lastIndex),
                    -spazioPx.roundToInt(),
                )
            }
        }
        LazyColumn(
            modifier = Modifier
                .width(420.tv)
                .padding(end = 30.tv)
                .fillMaxHeight()
                .testTag("scheda-lista-stagioni"),
            state = statoStagioni,
            verticalArrangement = Arrangement.spacedBy(spazio),
        ) {
            // A season is highlighted when its index equals stato.stagione; the count comes from
            // the episodes map, so a name with no entry shows 0.
            itemsIndexed(stagioni) { indice, nome ->
                val scelta = indice == stato.stagione
                // Seasons can be tapped only on touch devices; with a remote the selection comes
                // from stato.stagione alone.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .then(if (tocco) Modifier.clickable { onStagione(indice) } else Modifier),
                ) {
                    T("$nome (${episodi[nome]?.size ?: 0})", 16, if (scelta) Color.White else Color.Gray, 700)
                }
            }
        }
        // With an out-of-range selection the Row ends here: the season list is drawn but no
        // episode column.
        val stagione = stagioni.getOrNull(stato.stagione) ?: return@Row
        val lista = episodi[stagione] ?: emptyList()
        // The season name goes where the season list passes "stagioni", and the focused episode
        // index is the first item.
        val statoEpisodi = ricordaLista(stagione, stato.episodio, 0)
        // Con il telecomando la lista segue l'episodio a fuoco.
        if (!tocco) {
            // Keyed on episode and zone, it scrolls the focused episode into view; the clamp keeps
            // a stale index from a longer season inside the current list.
            LaunchedEffect(stato.episodio, stato.zona) {
                if (lista.isNotEmpty()) {
                    statoEpisodi.animateScrollToItem(stato.episodio.coerceIn(0, lista.lastIndex))
                }
            }
        }
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .testTag("scheda-lista-episodi"),
            state = statoEpisodi,
            verticalArrangement = Arrangement.spacedBy(16.tv),
        ) {
            itemsIndexed(lista) { indice, episodio ->
                val fuoco = !tocco && indice == stato.episodio
                val fuocoTitolo = fuoco && !stato.frecciaEpisodio
                val fuocoFreccia = fuoco && stato.frecciaEpisodio
                Row(Modifier.fillMaxWidth()) {
                    // Tapping the row always starts the episode from 0, while the separate arrow
                    // box requests a download. The remote's focus is on one of the two.
                    Box(Modifier.weight(1f).testTag(if (fuocoTitolo) "scheda-fuoco-titolo-episodio" else "scheda-titolo-episodio").clickable { onApri(episodio, 0L) }) {
                        T("${indice + 1}. ${episodio.titolo}", 16, if (fuocoTitolo) Color.White else Color.Gray, 700)
                    }
                    Box(Modifier.testTag(if (fuocoFreccia) "scheda-fuoco-freccia-episodio" else "scheda-freccia-episodio").clickable { onScarica(episodio) }) {
                        T("↓", 16, if (fuocoFreccia) Color.White else Color.Gray, 700)
                    }
                }
            }
        }
    }
}

/**
 * Reads the open sheet from applicazione.schedaAperta. When there is none it navigates to the
 * dashboard once from a LaunchedEffect and draws nothing. The SchedaModernoStato is remembered
 * here, so it survives recomposition, and no overlay is passed.
 */
@Composable
fun SchedaModerno(applicazione: Applicazione, activity: MainActivity, serie: Boolean) {
    val q = applicazione.schedaAperta ?: run {
        // Nessuna scheda da mostrare: si torna alla dashboard.
        LaunchedEffect(Unit) {
            applicazione.navigazione.vai(Pagina.DASHBOARD, false)
        }
        return
    }
    val stato = remember { SchedaModernoStato() }
    SchedaModernoCorpo(applicazione, activity, q.titolo, serie, stato, null)
}

/**
 * Renders one title either as a full page (sopra null) or as an overlay (sopra set). sopra decides
 * who closes the sheet, where the backdrop and row animation come from, and whether the page
 * paints its own background.
 */
@Composable
internal fun SchedaModernoCorpo(
    applicazione: Applicazione,
    activity: MainActivity,
    titolo: Titolo,
    serie: Boolean,
    stato: SchedaModernoStato,
    sopra: SchedaSopra?,
) {
    val tocco = LocalTouch.current
    val filtro = applicazione.filtro()
    val profilo = filtro.profilo
    val bambino = profilo.bambino
    val piene = Prestazioni.getPiene()
    val categoria = if (serie) "series" else "movies"

    // Starts from the in-memory copy, so the first frame can already show server data before
    // carica returns.
    val serverStato = remember { mutableStateOf(applicazione.schedeModerno.inMemoria(titolo)) }
    var server by serverStato
    val infoStato = remember { mutableStateOf<Applicazione.InfoTitolo?>(null) }
    var info by infoStato
    var correlati by remember { mutableStateOf<Correlati.Risposta?>(null) }
    var visti by remember { mutableStateOf<Set<String>?>(null) }
    var pesi by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Contatore per rileggere i preferiti dopo un cambio.
    val giroStato = remember { mutableIntStateOf(0) }
    var giro by giroStato

    // Runs the loads one after another, and each assignment recomposes as it arrives. A null from
    // carica keeps the earlier server value. When titolo.id changes the coroutine restarts, but
    // the remembered values are not keyed, so the previous title's data stays until each load
    // replaces it.
    LaunchedEffect(titolo.id) {
        server = applicazione.schedeModerno.di(titolo) ?: server
        info = applicazione.infoTitolo(titolo)
        correlati = applicazione.correlatiModerno.di(serie, titolo.id, System.currentTimeMillis())
        // Le categorie ammesse dal filtro e i nomi delle categorie, per scegliere i correlati.
        val elenco = applicazione.categorieDi(categoria)
        visti = filtro.categorie(categoria, elenco).map { it.id }.toSet()
        pesi = elenco.associate { it.id to it.nome }
    }

    // I dati tmdb del server hanno la precedenza su quelli del catalogo.
    val conTmdb = server?.conTmdb == true
    val trama = (if (conTmdb) server?.trama else null) ?: info?.trama
    // The server cast is used only when the server flags tmdb data and the list is non-empty,
    // joined as "A, B"; otherwise the catalogue cast string is used.
    val cast = (if (conTmdb && server?.cast?.isNotEmpty() == true) {
        server?.cast?.joinToString(", ") { it.nome }
    } else {
        null
    }) ?: info?.cast
    // The server trailer id wins. Otherwise the catalogue text is searched for an id after "v=",
    // "youtu.be/" or "embed/", and failing that the whole trimmed text is accepted when it is
    // itself 6 or more id characters. Example: "watch?v=abcdef12" gives "abcdef12", "abcdef12"
    // gives "abcdef12", and "abc" gives null.
    val yt = server?.trailer?.yt ?: run {
        val grezzo = (info?.trailer ?: "").trim()
        if (grezzo.isNotEmpty()) {
            Regex("(?:v=|youtu\\.be/|embed/)([A-Za-z0-9_-]{6,})").find(grezzo)?.groupValues?.get(1)
                ?: grezzo.takeIf { Regex("^[A-Za-z0-9_-]{6,}$").matches(it) }
        } else {
            null
        }
    }
    val context = LocalContext.current
    // Remembered without keys, so the two device checks run once while this sheet stays composed.
    val supporto = remember { Ordine.webViewPresente(context) to Ordine.appYoutube(context) }
    // Never shown on a child profile, whatever the other checks return.
    val mostraTrailer = !bambino && Rw.mostra(yt, supporto.first, Rw.rendererMorto, supporto.second)
    val stagioni = info?.stagioni ?: emptyMap()
    // Numeric names sort by value, and names that are not numbers get a null key, which sorts
    // first: "10", "2", "Speciali" becomes "Speciali", "2", "10".
    val nomiStagioni = stagioni.keys.sortedBy { it.toIntOrNull() }
    // Recomputed only when one of the three loaded values changes, not on every recomposition.
    val correlatiScelti = remember(correlati, visti, pesi) {
        Rw.scegli(correlati, serie, visti ?: emptySet(), pesi, titolo.id, correlati?.chiave)
    }
    val aggiornaServer: (SchedaServer?) -> Unit = { server = it }

    // Reading giro here makes this composable depend on it, so the giro++ after toggling a
    // favourite recomposes the sheet and re-reads pillola and ePreferitoVod.
    @Suppress("UNUSED_EXPRESSION")
    giro
    // The resume entry is preferred, falling back to the last episode of the series.
    val pillola = if (serie) {
        Vod.scegli(
            stagioni,
            applicazione.ripresaDi(titolo) ?: applicazione.ultimoEpisodioSerie(titolo),
            applicazione.noCronologia(),
        )
    } else {
        null
    }
    // Un film si riprende solo se non è appena iniziato né quasi finito.
    val riprendiDa: Long? = if (serie) {
        null
    } else {
        applicazione.ripresaDi(titolo)?.let { ripresa ->
            val t = ripresa.resumeTime
            val d = ripresa.duration
            if (t > 5L && (d <= 0L || (t < d - 180L && t < d * 0.95))) t else null
        }
    }
    // Keyed on titolo, so switching to another version rebuilds the lists; the versioni order
    // comes from dallaMigliore.
    val versioni = remember(titolo) { RaggruppaTitoli.dallaMigliore(titolo.versioni) }
    val scelte = remember(titolo) { SceltaQualita.scelte(titolo.nome, titolo.versioni) }
    val etichetteQualita = remember(scelte) { scelte.map { SceltaQualita.etichetta(it.q) } }
    // Holds the work waiting for a quality choice; conQualita sets it and azione invokes it.
    var azioneQualita by remember { mutableStateOf<((SceltaQualita.Scelta) -> Unit)?>(null) }
    val scope = rememberCoroutineScope()

    // Loaded per category; the touch layout uses the rankings to find the label for this title.
    LaunchedEffect(categoria) {
        applicazione.vetrine.caricaClassifiche(categoria)
    }

    fun apriEpisodio(episodio: Episodio, da: Long) {
        applicazione.azione("scheda", "episodio " + episodio.id)
        applicazione.apriPlayer(RichiestaVod(titolo, episodio, stagioni, da, titolo.nome))
    }

    // The current version opens directly. Any other version builds a copy of the title with that
    // version and opens it in a coroutine on the main dispatcher.
    fun apriEpisodioCon(versione: Versione, episodio: Episodio, da: Long) {
        if (versione.id == titolo.id) {
            apriEpisodio(episodio, da)
            return
        }
        val conVersione = titolo.conVersione(versione)
        scope.launch {
            sulMainScheda {
                applicazione.apriPlayer(RichiestaVod(conVersione, episodio, stagioni, da, titolo.nome))
            }
        }
    }

    // Con almeno due qualità chiede quale usare, altrimenti usa l'unica.
    fun conQualita(fai: (Versione?) -> Unit) {
        // The modal is opened only through state: versioneFuoco 0 makes it render with focus on
        // the first entry, and mosse is bumped by one. fai runs later, and only if an entry is
        // chosen.
        if (scelte.size >= 2) {
            azioneQualita = { scelta -> fai(scelta.versione) }
            applicazione.azione("scheda", "qualita")
            stato.nQualita = scelte.size
            stato.modale = SchedaModernoStato.Modale.QUALITA
            stato.versioneFuoco = 0
            stato.mosse = stato.mosse + 1
            return
        }
        // A single choice passes its version; no choices passes null, which guarda turns into the
        // current title.
        fai(scelte.firstOrNull()?.versione)
    }

    fun scaricaEpisodio(episodio: Episodio) {
        // An episode already requested leads to the downloads page instead of a new download,
        // closing an overlay first.
        if (giaChiesto(voce(applicazione, listOf(Rw.idEpisodio(episodio.id))))) {
            applicazione.azione("scheda", "scaricati")
            if (sopra != null) {
                sopra.stato.chiudi()
            }
            applicazione.navigazione.vai(Pagina.SCARICATI, false)
            return
        }
        conQualita { versione ->
            applicazione.scarica.chiedi(versione?.let { titolo.conVersione(it) } ?: titolo, episodio, stagioni)
        }
    }

    fun vaiVoce(voce: HomeStato.Voce) {
        if (sopra != null) {
            sopra.stato.chiudi()
        }
        vaiVoce(applicazione, voce, "scheda")
    }

    // Adult titles are never downloadable and get no film-download pill.
    val adulto = applicazione.titoloAdulto(titolo)
    val scaricabile = !adulto
    val pillole = Rw.pillole(
        serie,
        mostraTrailer,
        correlatiScelti.isNotEmpty(),
        nomiStagioni.isNotEmpty(),
        !adulto && !serie,
    )
    // Stagione ed episodio da cui riprendere la serie.
    val stagioneIniziale = pillola?.episodio?.let { nomiStagioni.indexOf(it.stagione).coerceAtLeast(0) } ?: 0
    val episodioIniziale = pillola?.episodio?.let { episodio ->
        nomiStagioni.getOrNull(stagioneIniziale)
            ?.let { stagioni[it] }
            ?.indexOfFirst { it.id == episodio.id }
            ?.coerceAtLeast(0)
            ?: 0
    } ?: 0
    var menuAperto by remember { mutableStateOf(false) }
    val voci = MenuLaterale.vociPer(applicazione)
    // Remembered per overlay: an overlay keeps its own section, while a page derives it from the
    // navigation stack and the current home tab. A missing entry maps to index 0.
    val origine = remember(sopra) {
        sopra?.stato?.sezione
            ?: Rw.voceOrigine(applicazione.navigazione.pila.toList(), applicazione.home.scheda)
    }
    val indiceOrigine = voci.indexOf(origine).coerceAtLeast(0)
    // SideEffect runs after each committed composition, so stato receives values only from frames
    // that were applied. prepara is called again on every recomposition with the latest lists and
    // initial positions.
    SideEffect {
        SchedaModernoLambda15(stato, serie, scaricabile)()
    }
    SideEffect {
        SchedaModernoLambda18(
            stato,
            pillole,
            correlatiScelti,
            nomiStagioni,
            voci,
            stagioneIniziale,
            episodioIniziale,
            versioni,
            scelte,
            indiceOrigine,
            stagioni,
        )()
    }
    val nomiVersioni = versioni.map { Rw.nomeVersione(it) }
    // Position of the current version, or 0 when it is not in the list; it is also the starting
    // focus of the version modal.
    val indiceVersione = versioni.indexOfFirst { it.id == titolo.id }.coerceAtLeast(0)
    var inUscita by remember { mutableStateOf(false) }
    // An overlay that is already open starts as open, so the frozen frame is used from the first
    // frame.
    var aperta by remember { mutableStateOf(sopra != null && sopra.stato._isOpen) }
    // Frozen frame from the overlay's images, re-read only when the title changes.
    val congelata = remember(titolo.serie, titolo.id) { sopra?.immagini?.congelata }
    // A plain one-slot array rather than state, so writing it never recomposes; the dispose
    // handler reads it to keep the last frozen frame for the exit.
    val fotogrammi = remember { arrayOfNulls<FotogrammaRigo>(1) }
    var fotogrammaUscita by remember { mutableStateOf<FotogrammaRigo?>(null) }

    // Scelta fatta nella modale: qualità oppure versione.
    val azione: (Int) -> Unit = { indice ->
        if (stato.modale == SchedaModernoStato.Modale.QUALITA) {
            scelte.getOrNull(indice)?.let { azioneQualita?.invoke(it) }
        } else {
            versioni.getOrNull(indice)?.takeIf { indice != indiceVersione }?.let { versione ->
                applicazione.apriScheda(titolo.conVersione(versione))
            }
        }
    }
    // The modal keeps the lambda it got when created; going through this state makes it call the
    // azione of the latest composition.
    val azioneCorrente = rememberUpdatedState(azione)

    DisposableEffect(Unit) {
        fotogrammi[0] = congelata
        onDispose {
            fotogrammaUscita = fotogrammi[0]
        }
    }
    if (sopra == null) {
        // Only a stand-alone sheet closes itself through chiudiScheda; an overlay instead runs its
        // exit animation in the effect further down.
        LaunchedEffect(inUscita) {
            if (inUscita) applicazione.navigazione.indietro()
        }
    }

    if (tocco) {
        // The label is looked up in the loaded rankings and wrapped in a composable only when
        // present; otherwise null is passed on.
        val etichetta = applicazione.vetrine.classifiche?.etichette?.di(titolo.id, titolo.serie)
        val etichettaTel: (@Composable () -> Unit)? = etichetta?.let { (tipo, q) ->
            @Composable { EtichettaScheda(tipo, q?.toString()) }
        }
        Box(Modifier.fillMaxSize()) {
            // A series with an episode picked by pillola opens that episode from the pill's point;
            // everything else opens the title from riprendiDa when set, else from 0.
            val guarda = {
                val episodio = pillola?.episodio
                if (serie && episodio != null) {
                    conQualita { versione ->
                        if (versione != null) apriEpisodioCon(versione, episodio, pillola?.daMs ?: 0L) else apriEpisodio(episodio, pillola?.daMs ?: 0L)
                    }
                } else {
                    conQualita { versione ->
                        applicazione.apriPlayer(
                            RichiestaVod(
                                versione?.let { titolo.conVersione(it) } ?: titolo,
                                null,
                                stagioni,
                                // La ripresa è in secondi, la richiesta in millisecondi.
                                (riprendiDa ?: 0L) * 1000,
                                titolo.nome,
                            ),
                        )
                    }
                }
            }
            // Toggles the favourite and bumps giro, so the read above triggers a recomposition.
            val preferito = {
                applicazione.commutaPreferitoVod(titolo)
                giro++
                Unit
            }
            val trailer = {
                applicazione.azione("scheda", "trailer")
                if (yt != null) activity.apriTrailer(yt)
            }
            val indietro = { applicazione.navigazione.vai(Pagina.DASHBOARD, false) }
            val apriCorrelato: (Titolo) -> Unit = { applicazione.apriScheda(it) }
            val apriDaLista: (Episodio) -> Unit = { apriEpisodio(it, 0L) }
            // Null for adult titles and for series; series downloads go per episode through
            // scaricaSerie.
            val scaricaFilm: (() -> Unit)? = if (!adulto && !serie) {
                {
                    if (giaChiesto(voce(applicazione, listOf(titolo.id)))) {
                        applicazione.azione("scheda", "scaricati")
                        if (sopra != null) {
                            sopra.stato.chiudi()
                        }
                        applicazione.navigazione.vai(Pagina.SCARICATI, false)
                    } else {
                        conQualita { versione -> applicazione.scarica.chiedi(versione?.let { titolo.conVersione(it) } ?: titolo, null, emptyMap()) }
                    }
                }
            } else {
                null
            }
            val scaricaSerie: ((Episodio) -> Unit)? = if (!adulto && serie) {
                { episodio -> scaricaEpisodio(episodio) }
            } else {
                null
            }
            SchedaTelefono(
                applicazione,
                titolo,
                serie,
                server,
                info,
                trama,
                mostraTrailer,
                correlatiScelti,
                pillola,
                riprendiDa,
                stagioni,
                nomiStagioni,
                stagioneIniziale,
                etichettaTel ?: {},
                AzioniScheda(guarda, preferito, trailer, indietro, apriCorrelato, apriDaLista, scaricaFilm, scaricaSerie),
                applicazione.ePreferitoVod(titolo),
            )
            // Focus -1 means no modal. Cancelling or choosing resets it to -1 before the choice
            // runs, so the modal closes even if the action opens another sheet.
            if (stato.versioneFuoco >= 0) {
                val qualita = stato.modale == SchedaModernoStato.Modale.QUALITA
                ModaleScelta(
                    if (qualita) etichetteQualita else nomiVersioni,
                    if (qualita) 0 else indiceVersione,
                    null,
                    if (qualita) "scheda-qualita" else "scheda-versioni",
                    { stato.versioneFuoco = -1 },
                    { indice ->
                        stato.versioneFuoco = -1
                        azioneCorrente.value(indice)
                    },
                )
            }
        }
        // The touch layout ends here; everything below serves the remote-driven layout.
        return
    }

    // Col telecomando: le frecce muovono il fuoco fra le zone, OK esegue l'esito di stato.ok()
    // (SchedaModernoLambda19); i tasti vanno alla scheda sopra o, per una pagina, all'attività.
    val qualitaDa = remember { mutableStateOf<((Versione?) -> Unit)?>(null) }
    val esegui = rememberUpdatedState(SchedaModernoLambda19(ArrayList(voci), stato, applicazione, titolo, supporto, yt, activity,
        correlatiScelti, stagioni, nomiStagioni, scelte, indiceVersione, versioni, sopra, giroStato, serie, pillola,
        riprendiDa, qualitaDa, scope))
    // Una pillola toccata alza il contatore: si esegue l'esito della pillola scelta.
    val premute = remember { mutableStateOf(0) }
    LaunchedEffect(premute.value) { if (premute.value > 0) esegui.value(stato.ok()) }
    DisposableEffect(sopra) {
        val tasti: (KeyEvent) -> Boolean = { e -> tastoSchedaModerno(e, stato, { inUscita = true }) { esegui.value(it) } }
        if (sopra != null) sopra.tasti.value = tasti else activity.suTasto = tasti
        onDispose { if (sopra != null) sopra.tasti.value = null else activity.suTasto = null }
    }

    // Held as updated state because the effect below is keyed only on inUscita and piene and must
    // still call the latest callback.
    val suChiusa = rememberUpdatedState(sopra?.suChiusa)
    // Taken once per sheet from the overlay; a page always animates.
    val animazione = remember { sopra?.stato?.prendiAnimazione() ?: true }
    // An overlay shares its row animation. A page keeps its own, starting at 0.55 when piene so it
    // can rise to 1 below, and otherwise already at 1.
    val righe = sopra?.anim?.righe ?: remember { Animatable(if (piene) 0.55f else 1f) }
    // An overlay opened without animation starts fully raised at 1; otherwise it starts at 0 and
    // rises in the effect below.
    val salitaSopra = remember { Animatable(if (sopra != null && !animazione) 1f else 0f) }
    // Example: righe 0.55 and salitaSopra 0.5 give 0.275; a page ignores salitaSopra.
    val alfaRighe = remember(sopra) {
        derivedStateOf { righe.value * (if (sopra != null) salitaSopra.value else 1f) }
    }
    // On exit the overlay sinks to 0, is marked closed and then calls suChiusa. On entry an
    // animated overlay rises to 1 and is marked open. With piene the rows then rise to 1 in either
    // case.
    LaunchedEffect(inUscita, piene) {
        if (inUscita) {
            corsaSopra(salitaSopra, 0f)
            aperta = false
            suChiusa.value?.invoke()
        } else if (sopra != null && animazione) {
            corsaSopra(salitaSopra, 1f)
            aperta = true
        }
        if (piene) corsaSopra(righe, 1f)
    }
    val pannello = stato.pannello
    val durata = SchedeModernoMisure.durataPannello(serie, piene)
    val curva = SchedeModernoMisure.CURVA_TENDINA
    // Rise of the panel veil; it jumps instead of animating for films when piene is false.
    val salita = animateFloatAsState(
        if (pannello != SchedaModernoStato.Pannello.NESSUNO) 1f else 0f,
        if (!piene && !serie) snap() else tween(durata, easing = curva),
        label = "salita",
    )
    // Reaches 1 only for the related panel, and animates only when piene.
    val quale = animateFloatAsState(
        if (pannello == SchedaModernoStato.Pannello.CORRELATI) 1f else 0f,
        if (piene) tween(durata, easing = curva) else snap(),
        label = "quale",
    )
    val conStagioni = serie && nomiStagioni.isNotEmpty()
    // Same target as salita, but always linear and always animated; its value also sets the veil
    // alpha and FrazioneZoom.
    val tendina = animateFloatAsState(
        if (pannello != SchedaModernoStato.Pannello.NESSUNO) 1f else 0f,
        tween(durata, easing = LinearEasing),
        label = "tendina",
    )
    // Changes only when salita crosses 0, so readers recompose on show and hide rather than on
    // every animation frame.
    val pannelloVisibile = remember { derivedStateOf { salita.value > 0f } }
    val spostamento = remember { mutableStateOf(0f) }
    // The prefix keeps a series and a film with the same id apart: series 42 gives "s42" and film
    // 42 gives "f42".
    val chiave = (if (titolo.serie) "s" else "f") + titolo.id
    val immagini = sopra?.immagini ?: remember { ImmaginiRigo() }
    // On exit the frame saved at dispose is used, otherwise the one frozen at entry.
    val fotogramma = if (inUscita) fotogrammaUscita else congelata
    // Mentre la scheda sopra si apre o si chiude resta il fotogramma congelato.
    val congelato = sopra != null && (aperta || inUscita)
    // While an overlay is opening, open or leaving, the frozen frame is shown if one exists;
    // otherwise the backdrop is computed from the server and catalogue images.
    val immagine = if (congelato && fotogramma != null) {
        fotogramma.immagine
    } else {
        immagini.calcola(chiave, server?.bd, info?.backdrop, tocco)
    }
    // Stored after commit, so the next computation for this key can reuse it.
    SideEffect {
        immagini.ricorda(chiave, immagine)
    }
    val fonte = immagine.fonte
    var posizione by remember { mutableStateOf(Offset.Zero) }
    // Only a page paints the background; an overlay leaves the screen below visible.
    val modificatore = Modifier
        .fillMaxSize()
        .onGloballyPositioned { posizione = it.positionInRoot() }
        .then(if (sopra == null) Modifier.background(Moderno.fondo) else Modifier)
        .testTag("scheda-moderno")
        .semantics { contentDescription = titolo.nome }
    BoxWithConstraints(modificatore) {
        // An invisible box carrying the two semantic values, so tests can read the animation
        // progress.
        Box(
            Modifier
                .fillMaxSize()
                .semantics {
                    this[AlfaRighe] = alfaRighe.value
                    this[FrazioneZoom] = tendina.value
                },
        )
        // Passes the full height in pixels as the distance the veil starts below; tapping the
        // veil, when enabled, closes the panel.
        TendinaScheda(salita, quale, tendina, conStagioni, piene, constraints.maxHeight.toFloat()) {
            stato.zona = SchedaModernoStato.Zona.PILLOLE
        }
        // Dati, trama, pillole e pannelli della scheda, sopra la tendina.
        with(SchedaModernoCorpoLambda(salita, nomiStagioni, correlatiScelti, applicazione, titolo, serie, tocco, serverStato, infoStato,
            remember { mutableStateOf(false) }, trama, cast, ArrayList(pillole), stato, pannello, pillola, riprendiDa, ArrayList(nomiVersioni),
            indiceVersione, premute, remember { derivedStateOf { stato.pannello } }, pannelloVisibile, piene, conStagioni, stagioni, scaricabile,
            sopra, scelte, scope, qualitaDa, { id -> applicazione.generi.righe.values.firstNotNullOfOrNull { r -> r.righe.firstOrNull { it.id == id }?.nome } },
            spostamento)) { invoke() }
        // Episodes show only for series with seasons, once the veil has started rising, and not
        // while the related panel is chosen.
        if (conStagioni && pannelloVisibile.value && pannello != SchedaModernoStato.Pannello.CORRELATI) {
            PannelloEpisodi(
                applicazione,
                titolo,
                stato,
                nomiStagioni,
                stagioni,
                tocco,
                { stato.stagione = it },
                { episodio, da -> apriEpisodio(episodio, da) },
                { scaricaEpisodio(it) },
            )
        }
        // Same modal as the touch path, with the same reset to -1 before the choice runs.
        if (stato.versioneFuoco >= 0) {
            val qualita = stato.modale == SchedaModernoStato.Modale.QUALITA
            ModaleScelta(
                if (qualita) etichetteQualita else nomiVersioni,
                if (qualita) 0 else indiceVersione,
                null,
                if (qualita) "scheda-qualita" else "scheda-versioni",
                { stato.versioneFuoco = -1 },
                { indice ->
                    stato.versioneFuoco = -1
                    azioneCorrente.value(indice)
                },
            )
        }
    }
}

/**
 * Overlay entry point: draws nothing until sopra.stato.lock holds a title, and takes the series
 * flag from the title itself.
 */
@Composable
internal fun SchedaModernoSopra(app: Applicazione, activity: MainActivity, sopra: SchedaSopra, stato: SchedaModernoStato) {
    val titolo = sopra.stato.lock.value ?: return
    SchedaModernoCorpo(app, activity, titolo, titolo.serie, stato, sopra)
}

// Velo che sale sotto i pannelli della scheda.
@Composable
fun TendinaScheda(
    scopertura: State<Float>,
    scorrevole: State<Float>,
    lato: State<Float>,
    alzaSidebar: Boolean,
    apriCentrata: Boolean,
    dimora: Float,
    alReveal: () -> Unit,
) {
    // The veil is bottom-anchored, and it is clickable only when one of the two flags is set.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Example: scopertura 0.5 makes the veil half the box height, grown upward from the bottom
        // edge.
        val alto = maxHeight * scopertura.value
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(alto)
                .graphicsLayer {
                    alpha = lato.value
                    // Example: dimora 1080 and scorrevole 0.25 push the veil 810 pixels down; at
                    // scorrevole 1 it sits in place.
                    translationY = dimora * (1f - scorrevole.value)
                }
                .background(Moderno.fondo)
                .then(if (alzaSidebar || apriCentrata) Modifier.clickable(onClick = alReveal) else Modifier),
        )
    }
}

// Anima la scheda sopra verso il valore dato, più in fretta se la strada è corta.
suspend fun corsaSopra(main: Animatable<Float, AnimationVector1D>, verso: Float) {
    // The duration scales with the remaining distance: a full 0 to 1 takes 320 ms, 0.25 to 1 takes
    // 240 ms, and an Animatable already at the target gets 0 ms.
    val durata = (320 * abs(verso - main.value)).toInt()
    main.animateTo(verso, tween(durata, easing = FastOutSlowInEasing))
}

internal suspend fun sulMainScheda(f: () -> Unit) {
    // Runs f on the main dispatcher, so the player start in apriEpisodioCon happens on the main
    // thread whichever dispatcher the launching scope uses.
    withContext(Dispatchers.Main) { f() }
}

/** Va alla voce [voce] del menù laterale; [origine] è la pagina da cui si parte. */
internal fun vaiVoce(applicazione: Applicazione, voce: HomeStato.Voce, origine: String) {
    applicazione.azione(origine, "menu " + voce.name.lowercase())
    val home = applicazione.home
    when (voce.ordinal) {
        0 -> applicazione.navigazione.vai(Pagina.PROFILI, false)
        1 -> {
            home.apri(HomeStato.Scheda.CERCA)
            applicazione.navigazione.vai(Pagina.DASHBOARD, false)
        }
        2 -> {
            home.apri(HomeStato.Scheda.HOME)
            applicazione.navigazione.vai(Pagina.DASHBOARD, false)
        }
        3 -> applicazione.navigazione.vai(Pagina.LIVE, false)
        4 -> applicazione.navigazione.vai(Pagina.FILM, false)
        5 -> applicazione.navigazione.vai(Pagina.SERIE, false)
        6 -> {
            home.rigaAttesa = "preferiti"
            home.apri(HomeStato.Scheda.HOME)
            applicazione.navigazione.vai(Pagina.DASHBOARD, false)
        }
        7 -> applicazione.navigazione.vai(Pagina.ARCHIVIO, false)
        8 -> applicazione.navigazione.vai(MenuLaterale.PAGINA_XXX, false)
        9 -> applicazione.navigazione.vai(MenuLaterale.PAGINA_SCARICATI, false)
        10 -> SceltaPrivacy(applicazione, applicazione.scope, origine).commuta()
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * I tasti della scheda moderna: con la modale aperta su e giù scelgono la voce e indietro la chiude;
 * altrimenti le frecce muovono il fuoco fra menù, pillole, trama, correlati (quattro per riga),
 * stagioni ed episodi, OK passa l'esito di [SchedaModernoStato.ok] a [esegui] e indietro torna
 * alle pillole o, dalle pillole, chiude la scheda ([chiudi]).
 */
internal fun tastoSchedaModerno(e: KeyEvent, stato: SchedaModernoStato, chiudi: () -> Unit, esegui: (SchedaModernoStato.Esito) -> Unit): Boolean {
    if (e.action != KeyEvent.ACTION_DOWN) return e.keyCode != KeyEvent.KEYCODE_BACK
    val su = e.keyCode == KeyEvent.KEYCODE_DPAD_UP
    val giu = e.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
    val sinistra = e.keyCode == KeyEvent.KEYCODE_DPAD_LEFT
    val destra = e.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
    val indietro = e.keyCode == KeyEvent.KEYCODE_BACK
    val ok = e.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || e.keyCode == KeyEvent.KEYCODE_ENTER || e.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
    if (ok && e.repeatCount > 0) return true
    stato.mosse = stato.mosse + 1
    if (stato.versioneFuoco >= 0) {
        val n = if (stato.modale == SchedaModernoStato.Modale.QUALITA) stato.nQualita else stato.nVersioni
        when {
            su -> stato.versioneFuoco = (stato.versioneFuoco - 1).coerceAtLeast(0)
            giu -> stato.versioneFuoco = (stato.versioneFuoco + 1).coerceAtMost((n - 1).coerceAtLeast(0))
            ok -> esegui(stato.ok())
            indietro -> stato.chiudiVersioni()
        }
        return true
    }
    val nPillole = (stato.pillole as List<*>).size
    val nStagioni = (stato.episodiPerStagione as List<*>).size
    when (stato.zona) {
        SchedaModernoStato.Zona.MENU -> when {
            su -> stato.voceMenu = (stato.voceMenu - 1).coerceAtLeast(0)
            giu -> stato.voceMenu = (stato.voceMenu + 1).coerceAtMost((stato.nVoci - 1).coerceAtLeast(0))
            destra || indietro -> stato.zona = SchedaModernoStato.Zona.PILLOLE
            ok -> esegui(stato.ok())
            else -> return false
        }
        SchedaModernoStato.Zona.PILLOLE -> when {
            sinistra -> if (stato.pillola > 0) stato.pillola = stato.pillola - 1 else {
                stato.voceMenu = stato.voceSezione
                stato.zona = SchedaModernoStato.Zona.MENU
            }
            destra -> stato.pillola = (stato.pillola + 1).coerceAtMost((nPillole - 1).coerceAtLeast(0))
            su -> stato.zona = SchedaModernoStato.Zona.TRAMA
            giu -> stato.entraNelPannello()
            ok -> esegui(stato.ok())
            indietro -> chiudi()
            else -> return false
        }
        SchedaModernoStato.Zona.TRAMA -> when {
            su -> stato.tramaScorsa = stato.tramaScorsa + 1
            giu -> if (stato.tramaScorsa > 0) stato.tramaScorsa = stato.tramaScorsa - 1 else stato.zona = SchedaModernoStato.Zona.PILLOLE
            indietro -> stato.zona = SchedaModernoStato.Zona.PILLOLE
            ok -> {}
            else -> return false
        }
        SchedaModernoStato.Zona.CORRELATI -> when {
            sinistra -> if (stato.correlato % 4 > 0) stato.correlato = stato.correlato - 1
            destra -> if (stato.correlato % 4 < 3 && stato.correlato + 1 < stato.nCorrelati) stato.correlato = stato.correlato + 1
            su -> if (stato.correlato >= 4) stato.correlato = stato.correlato - 4 else stato.zona = SchedaModernoStato.Zona.PILLOLE
            giu -> if (stato.correlato + 4 < stato.nCorrelati) stato.correlato = stato.correlato + 4
            ok -> esegui(stato.ok())
            indietro -> stato.zona = SchedaModernoStato.Zona.PILLOLE
            else -> return false
        }
        SchedaModernoStato.Zona.STAGIONI -> when {
            su -> if (stato.stagione > 0) { stato.stagione = stato.stagione - 1; stato.episodio = 0 } else stato.zona = SchedaModernoStato.Zona.PILLOLE
            giu -> if (stato.stagione < nStagioni - 1) { stato.stagione = stato.stagione + 1; stato.episodio = 0 }
            destra -> if (stato.episodi(stato.stagione) > 0) stato.zona = SchedaModernoStato.Zona.EPISODI
            ok -> esegui(stato.ok())
            indietro -> stato.zona = SchedaModernoStato.Zona.PILLOLE
            else -> return false
        }
        SchedaModernoStato.Zona.EPISODI -> when {
            su -> if (stato.episodio > 0) stato.episodio = stato.episodio - 1 else stato.zona = SchedaModernoStato.Zona.PILLOLE
            giu -> stato.episodio = (stato.episodio + 1).coerceAtMost((stato.episodi(stato.stagione) - 1).coerceAtLeast(0))
            sinistra -> if (stato.frecciaEpisodio) stato.frecciaEpisodio = false else stato.zona = SchedaModernoStato.Zona.STAGIONI
            destra -> if (stato.frecceEpisodi) stato.frecciaEpisodio = true
            ok -> esegui(stato.ok())
            indietro -> stato.zona = SchedaModernoStato.Zona.PILLOLE
            else -> return false
        }
    }
    return true
}
