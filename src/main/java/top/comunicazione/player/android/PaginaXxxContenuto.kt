/*
 * Builds the adult-content page in Compose. `Xxx` remembers the page's state, starts the loading
 * effects and installs the activity's key handler, then picks one of three layouts: the
 * full-screen player, the TV live panel, or `PaginaXxxContenuto` plus the side menu.
 * `PaginaXxxContenuto` draws the tabs and then search results, the phone live list or the film
 * grid. Callbacks change `XxxStato` and raise the `versione` counter. Because the counter is read
 * during composition, each increment recomposes the page. `SideEffect` then pushes this
 * composition's counts back into `stato` for the key handler.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.XxxCategorie
import top.comunicazione.player.core.XxxIndiceFilm
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato
import top.comunicazione.player.core.XxxTitoli

// Contenuto componibile della pagina xxx: le linguette Live e Film, la ricerca, i canali e le
// categorie di film per adulti; sulla TV la live è il video col pannello dei canali sopra.
@Composable
internal fun Xxx(
    applicazione: Applicazione,
    activity: MainActivity,
    touch: Boolean,
    scalaPagina: Float,
) {
    val app = applicazione
    // Taken from `PaginaXxxStato` rather than `remember`, so the voice callback and the Back
    // handler in `PaginaXxxTastiera` can write `testoRicerca` directly and this page sees the new
    // text.
    val stato = PaginaXxxStato.stato
    val testoRicerca = PaginaXxxStato.testoRicerca
    // Redraw counter incremented by callbacks here and in `PaginaXxxTastiera`; it is read near the
    // end of `Xxx` so that each change recomposes the whole page.
    val versione = remember { mutableIntStateOf(0) }
    // Bumped by the key handler on keys handled in the live panel; its read below forces a
    // recomposition even when nothing else changed.
    val ridisegnaTasto = remember { mutableIntStateOf(0) }
    val live = remember { app.liveStato() }
    val r = remember { Riproduttore(app, activity) }
    // The list takes its ranking, its admission test and its separator test as lambdas from `live`
    // and `Separatori`, so it always works on `live`'s current data.
    val elenco = remember { GuidaElenco(live, { live.classifica() }, { live.ammesso(it) }, { Separatori.isSeparatore(it) }) }
    val comp = remember { GuidaComportamento(live, elenco) }
    val osdVisibile = remember { mutableStateOf(false) }
    // The OSD's back action calls `live.indietro()` and then asks for a redraw, because going back
    // changes what the live panel shows.
    val osd = remember {
        Osd(
            r.azioniOsd({ live.indietro(); Ordine.Xxxridisegna(versione) }),
            conAudio = { r.conAudio() },
            conSottotitoli = { r.conSottotitoli() },
            inPausa = { r.stato.inPausa },
        )
    }
    val fs = remember { XxxFilmStato() }
    // Null means not loaded yet, which is different from an empty list; `catFilm.value != null` is
    // passed to the film page as the "loaded" flag.
    val catLive = remember { mutableStateOf<List<Categoria>?>(null) }
    val catFilm = remember { mutableStateOf<List<Categoria>?>(null) }
    val liveCaricata = remember { mutableStateOf(false) }
    val immagini = remember { mutableStateOf<List<XxxCategorie.Voce>>(emptyList()) }
    val gruppi = remember { mutableStateOf<List<XxxRicerca.Gruppo>>(emptyList()) }
    val gruppiDi = remember { mutableStateOf("") }
    val attesaFinita = remember { mutableStateOf(false) }
    val indiceInLettura = remember { mutableStateOf(false) }
    val indiceIncompleto = remember { mutableStateOf(false) }
    // A one-slot array remembered across recompositions, so `indicizzazioneFilm` can keep a value
    // in it without that write triggering a recomposition.
    val giroIndice = remember { IntArray(1) }
    // Copied into an `ArrayList` because the key handler moves through it by index for Up and Down
    // while the side menu is open.
    val vociMenu = remember { ArrayList(MenuLaterale.vociPer(app)) }
    val voceMenu = remember { mutableStateOf(HomeStato.Voce.XXX) }
    // Holds a lambda rather than a fixed handler: the key handler is installed once per activity,
    // and it reaches this page's current values through whatever lambda the latest `SideEffect`
    // stored here.
    val gestoreEsiti = remember { mutableStateOf<(XxxStato.Esito) -> Unit>({}) }
    val gestoreFuoco = LocalFocusManager.current
    val tastieraSistema = LocalSoftwareKeyboardController.current
    val microfono = remember { app.misuraVoce().disponibile }
    val profilo = remember { app.profiloInUso() }
    // A recognised phrase becomes the search text, opens the search and marks results as awaited,
    // then asks for a redraw.
    val ascolta = ricordaAscolto(app, "xxx") { q ->
        PaginaXxxStato.testoRicerca = q
        stato.inRicerca = true
        stato.aiRisultatiInAttesa = true
        Ordine.Xxxridisegna(versione)
    }
    val categorieFilm = catFilm.value.orEmpty()
    // The cached index is reused only if its ids equal the current film category ids in the same
    // order, otherwise it is rebuilt and cached. Example: cached ids [3, 7] and new categories [3,
    // 7, 9] give a new index. The first composition, with `catFilm` still null, builds an index
    // for an empty list.
    val indice = remember(catFilm.value) {
        PaginaXxxStato.indice?.takeIf { it.ids == categorieFilm.map { c -> c.id } }
            ?: XxxIndiceFilm(categorieFilm).also { PaginaXxxStato.indice = it }
    }
    // I più cercati dell'utente, mostrati con la ricerca vuota.
    val suggerimenti = remember(versione.intValue) {
        // Recomputed only when `versione` changes; saved rows that `Cercati.voce` maps to null are
        // dropped.
        XxxRicerca.Cercati.righe(app.memoria).mapNotNull { XxxRicerca.Cercati.voce(it) }
    }
    // La locandina verticale di ogni categoria di film, se il server ne ha una.
    val locandine = categorieFilm.map { c ->
        immagini.value.firstOrNull { it.sez == "film" && it.cat == c.id }?.verticale
            ?: immagini.value.firstOrNull { it.sez == "film" && it.chiave.isNotEmpty() && it.chiave == XxxTitoli.chiave(c.nome) }?.verticale
    }
    // Null when `pillola` is outside the category list, for example while the list is still empty.
    val categoriaInVista = categorieFilm.getOrNull(stato.pillola)
    // A loaded list counts only if it belongs to the category now on screen. Example: a list for
    // category 5 while the pill points at category 8 gives 0.
    val nFilm = fs.elenco?.takeIf { it.categoria == categoriaInVista?.id }?.n ?: 0
    // Same choice that `PaginaXxxEsito` makes, so `stato.voceRisultati` counts over the same list
    // that OK will index.
    val nRisultati = if (testoRicerca.isBlank()) suggerimenti.size else XxxRicerca.piatte(gruppi.value).size

    val suScheda: (XxxStato.Scheda) -> Unit = { s -> stato.apriScheda(s); Ordine.Xxxridisegna(versione) }
    // On touch the zone is left unchanged; only the TV moves the focus to the on-screen keyboard.
    val suCampo: () -> Unit = {
        stato.inRicerca = true
        if (!touch) stato.zona = XxxStato.Zona.TASTIERA
        Ordine.Xxxridisegna(versione)
    }
    @Suppress("UNCHECKED_CAST")
    val suTesto = UiLambda17({ t: String -> PaginaXxxStato.testoRicerca = t }, stato, touch, 6) as (String) -> Unit
    val suCanale: (Canale) -> Unit = { c -> live.tocca(c, false); Ordine.Xxxridisegna(versione) }
    // `indexOf` gives -1 for a category not in the list, and that is clamped to the first pill.
    // Setting `fs.subito` changes a key of the film-loading effect, so loading restarts for the
    // chosen category.
    val suCategoria: (Categoria) -> Unit = { c ->
        stato.pillola = categorieFilm.indexOf(c).coerceAtLeast(0)
        fs.subito = c.id
        Ordine.Xxxridisegna(versione)
    }

    // Le categorie per adulti della lista: i canali live e i film.
    LaunchedEffect(Unit) {
        // Only categories whose names `Parentale` judges adult are kept. Assigning `catFilm`
        // changes the key of `indice` and the inputs of the search effect.
        catLive.value = app.categorieDi("live").filter { Parentale.eCategoriaAdulta(it.nome) }
        catFilm.value = app.categorieDi("movies").filter { Parentale.eCategoriaAdulta(it.nome) }
    }
    // Keyed on the live categories, so it runs once with null at start and again when the
    // categories arrive.
    LaunchedEffect(catLive.value) { caricaLive(live, elenco, catLive, liveCaricata, versione) }
    LaunchedEffect(Unit) { xxxLambda9(app, immagini) }
    // Restarts whenever the tab, the visible category or `fs.subito` changes; Compose cancels the
    // run already in progress before relaunching.
    LaunchedEffect(stato.scheda, categoriaInVista, fs.subito) { caricaFilmCategoria(categoriaInVista, stato, fs, app) }
    // Each new text restarts the search, and the earlier run is cancelled; results are written
    // into `gruppi` and `gruppiDi`.
    LaunchedEffect(testoRicerca, stato.inRicerca, categorieFilm) {
        aggiornaRicerca(stato, testoRicerca, live, categorieFilm, app, indice, gruppi, gruppiDi)
    }
    // Kept separate from the search itself so the wait flag resets on its own schedule; it feeds
    // `caricamentoRicerca` below.
    LaunchedEffect(testoRicerca, stato.inRicerca) { attesaRicerca(stato, testoRicerca, attesaFinita) }
    LaunchedEffect(stato.inRicerca, indice) {
        indicizzazioneFilm(stato, indice, giroIndice, app, indiceInLettura, indiceIncompleto)
    }
    // Receives only whether the live tab is the one shown, and is re-run each time the tab
    // changes.
    LaunchedEffect(stato.scheda) { xxxLambda5(stato.scheda == XxxStato.Scheda.LIVE, live, r, app, versione) }
    LaunchedEffect(live.inAnteprima, live.schermoIntero, stato.scheda, liveCaricata.value) {
        xxxLambda7(touch, stato, live, app, comp, liveCaricata, versione)
    }
    LaunchedEffect(comp.scendendo) { xxxLambda8(comp, versione) }
    LaunchedEffect(osdVisibile.value) { xxxLambda6(osd, app, osdVisibile) }
    // The block must end in a `DisposableEffectResult`, so `rilascioLive` supplies the cleanup for
    // the three callbacks installed on `live`.
    DisposableEffect(live, r) {
        live.suAnteprima = PaginaXxxAzione(app, live, r, versione)
        live.suSchermoIntero = { xxxLambda3(app, live) }
        live.suRichiesta = { r.richiestaEsplicita() }
        rilascioLive(r, live, app)
    }
    // Keyed on the activity: the key handler is set once and cleared on dispose, so it must read
    // changing values through state such as `gestoreEsiti`.
    DisposableEffect(activity) {
        PaginaXxxTastiera(activity, stato, live, osd, r, app, touch, vociMenu, osdVisibile, versione,
            ridisegnaTasto, voceMenu, gestoreEsiti)
    }
    // Runs after every successful composition. `AggiornaXxxStato(...)` returns a function that is
    // called at once, so the counts the key handler relies on always come from the latest
    // composition.
    SideEffect {
        AggiornaXxxStato(stato, categorieFilm, live, nFilm, nRisultati, testoRicerca, microfono, gruppiDi)()
        // Sul quadro live l'elenco dei canali segue la voce scelta col telecomando.
        if (stato.scheda == XxxStato.Scheda.LIVE && stato.zona == XxxStato.Zona.ELENCO) live.indiceLista = stato.voce
        // Rebuilt on each composition, so the handler closes over the current `categoriaInVista`,
        // `suggerimenti`, `fs.elenco` and search text.
        gestoreEsiti.value = { esito ->
            PaginaXxxEsito(
                stato, suScheda, categoriaInVista, suCampo, testoRicerca, suggerimenti, fs.elenco, voceMenu,
                app, fs, ascolta, gruppi, touch, live, categorieFilm, gestoreFuoco, tastieraSistema, activity,
                versione, esito,
            )
        }
    }

    // Letto qui perché ogni incremento ricomponga la pagina.
    versione.intValue
    ridisegnaTasto.intValue
    val inAnteprima = live.inAnteprima
    // The spinner shows only while the index is being read and the search wait has not yet
    // finished.
    val caricamentoRicerca = indiceInLettura.value && !attesaFinita.value
    Box(Modifier.fillMaxSize().background(FONDO).testTag("pagina-xxx")) {
        // Full screen needs a channel in preview; with `schermoIntero` set but no preview, the
        // code falls through to the other layouts.
        if (live.schermoIntero && inAnteprima != null) {
            VistaPlayer(
                r, osd, osdVisibile.value, osd.fuoco, inAnteprima.aVideo, "XXX", "", emptyList(), false,
                alPremereOsd(app, osd, osdVisibile, versione), alGirareOsd(app, osd, osdVisibile, versione),
            )
        } else if (!touch && stato.scheda == XxxStato.Scheda.LIVE) {
            // TV live layout. The search panel lambda is passed only while the search is open,
            // otherwise null.
            XxxLiveTv(
                app, stato, live, r, comp, liveCaricata.value, profilo.avatar, profilo.nome, voceMenu.value,
                { voce -> stato.chiudiMenu(); Ordine.XxxvaiVoce(app, voce) },
                { LinguetteXxxContent(stato, testoRicerca, suScheda, suCampo, suTesto)() },
                if (stato.inRicerca) {
                    {
                        PaginaXxxXxx18Content(stato, suggerimenti, testoRicerca, ascolta, app, touch, gestoreFuoco,
                            tastieraSistema, activity, live, categorieFilm, caricamentoRicerca, gruppi, fs, versione)()
                    }
                } else null,
                suCanale,
            )
        } else {
            // The inset is 0 on touch and 77 on TV, leaving room for the side menu column drawn
            // below; `rientroMenu()` in the paddings reads this value.
            CompositionLocalProvider(LocalRientroMenu provides if (touch) 0.dp else 77.tv) {
                PaginaXxxContenuto(
                    Modifier.fillMaxSize(), stato, touch, testoRicerca, suScheda, suCampo, suTesto, microfono,
                    ascolta, app, live, r, suCanale, suggerimenti, gestoreFuoco, tastieraSistema, activity,
                    categorieFilm, caricamentoRicerca, indiceIncompleto.value && !indiceInLettura.value, gruppi,
                    fs, versione, liveCaricata, suCategoria, locandine, catFilm,
                )
            }
            if (!touch) {
                // The highlighted menu entry is passed only while the menu is open; null shows no
                // highlight.
                ColonnaMenu(app, HomeStato.Voce.XXX, voceMenu.value.takeIf { stato.menuAperto }, profilo.avatar, profilo.nome) { voce ->
                    stato.chiudiMenu()
                    Ordine.XxxvaiVoce(app, voce)
                }
            }
        }
    }
}

// Contenuto della pagina: linguette in alto, poi ricerca, live oppure film/serie secondo lo stato.
@Composable
internal fun PaginaXxxContenuto(m: Modifier, stato: XxxStato,
    touch: Boolean, testoRicerca: String, suScheda: (XxxStato.Scheda) -> Unit,
    suCampo: () -> Unit,
    suTesto: (String) -> Unit, microfono: Boolean, ascolta: () -> Unit,
    app: Applicazione,
    live: LiveStato, r: Riproduttore,
    suCanaleLive: (Canale) -> Unit,
    suggerimenti: List<XxxRicerca.Voce>,
    gestoreFuoco: FocusManager, tastieraSistema: SoftwareKeyboardController?,
    activity: MainActivity,
    categorieFilm: List<Categoria>, caricamentoRicerca: Boolean,
    ricercaNonDisponibile: Boolean, gruppi: MutableState<List<XxxRicerca.Gruppo>>,
    fs: XxxFilmStato, versione: MutableIntState, liveCaricata: MutableState<Boolean>,
    suCategoria: (Categoria) -> Unit, immagini: List<String?>, catFilm: MutableState<List<Categoria>?>) {
    // Draws the tabs on top, then exactly one body chosen by the `when` below.
    Column(m) {
        // Su tv la riga evidenziata conta solo quando il fuoco è sulle schede.
        val rigaTv = if (touch) null else stato.riga.takeIf { stato.zona == XxxStato.Zona.SCHEDE }
        Ordine.LinguetteXxx(stato.scheda, rigaTv, touch, testoRicerca, suScheda, suCampo, suTesto, microfono, ascolta)
        when {
            // Search wins over the tab, so open results replace the live list or the film grid on
            // either tab.
            stato.inRicerca -> Column(
                Modifier.fillMaxSize()
                    .padding(start = rientroMenu() + (if (touch) 24 else 60).tv, end = (if (touch) 24 else 60).tv),
            ) {
                // The first callback ignores its arguments and starts listening only if the search
                // is still open when it fires.
                XxxRisultati(
                    stato,
                    gruppi.value,
                    suggerimenti,
                    testoRicerca,
                    touch,
                    { _, _ -> if (stato.inRicerca) ascolta() },
                    { elemento ->
                        // Scelta di un risultato: la tastiera si chiude e il fuoco lascia il campo.
                        tastieraSistema?.hide()
                        if (!touch) gestoreFuoco.clearFocus(force = true)
                        Ordine.XxxapriRisultato(app, touch, stato, live, categorieFilm, fs, gestoreFuoco, tastieraSistema, activity, versione, elemento)
                        // Incremented directly after the result is opened, so the page redraws
                        // whatever the opening changed.
                        versione.intValue++
                    },
                    caricamentoRicerca,
                    ricercaNonDisponibile,
                )
            }
            stato.scheda == XxxStato.Scheda.LIVE -> {
                // Closing the phone live view clears both the preview and the application's open
                // live stream before redrawing.
                XxxLiveTelefono(app, stato, live, r, liveCaricata.value, suCanaleLive, {
                    live.inAnteprima = null
                    app.flussoLiveAperto = null
                    versione.intValue++
                })
            }
            else -> Column(
                Modifier.fillMaxSize()
                    .padding(start = rientroMenu() + (if (touch) 24 else 60).tv, end = (if (touch) 24 else 60).tv),
            ) {
                // Opening a film passes the list and its index on to `Ordine.XxxapriTitolo`.
                XxxFilmPagina(app, stato, fs, categorieFilm, immagini, touch, catFilm.value != null, suCategoria, { film, indice -> Ordine.XxxapriTitolo(app, film, indice) })
            }
        }
    }
}
