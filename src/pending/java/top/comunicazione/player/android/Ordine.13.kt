package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.util.Locale
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Vod

@Composable
fun PaginaCampionati(applicazione: Applicazione, activity: MainActivity) {
    val touch = LocalTouch.current

    fun apriSquadra(squadra: Squadre.Squadra) {
        applicazione.azione("squadre", "squadra ${squadra.id}")
        val voce = HomeStato.Voce.HOME
        // Without touch the team opens as an overlay above this page instead of navigating away.
        if (!touch) {
            TastiFondale.apriSopra(applicazione, squadra, Pagina.CAMPIONATI, voce, 7)
            return
        }
        TastiFondale.richiesta = PaginaSquadra.Richiesta(squadra, voce, 7, null)
        // The previous team-page state is cleared before navigating, so the new page does not
        // inherit it.
        TastiFondale.stato = null
        applicazione.azione("squadra", "apri ${squadra.id}")
        applicazione.navigazione.vai(Pagina.SQUADRA, false)
    }

    fun indietro() {
        applicazione.azione("squadre", "indietro")
        applicazione.navigazione.indietro()
    }

    fun vaiVoce(voce: HomeStato.Voce) {
        applicazione.azione("squadre", "menu ${voce.name.lowercase(Locale.ROOT)}")
        val home = applicazione.home
        // Le voci del menu laterale, per posizione nell'enum
        when (voce.ordinal) {
            // Each branch is tied to the position of the entry in HomeStato.Voce, not its name, so
            // reordering or inserting enum entries changes which page opens. Any ordinal past 10
            // throws.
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
            10 -> {
                applicazione.azione("squadre", "privacy in dashboard")
                val privacy = SceltaPrivacy(applicazione, applicazione.scope, "squadre", 8)
                privacy.suMessaggio = {}
                privacy.commuta()
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    val origine = PaginaCampionati.origine
    // Lo stato sopravvive all'uscita dalla pagina
    val stato = remember {
        PaginaCampionati.stato ?: CampionatiStato().also { PaginaCampionati.stato = it }
    }
    val filtro = applicazione.filtro()
    val campionati = applicazione.squadre.campionati
    // Leagues with no teams are hidden. No data yields an empty list.
    val elenco = campionati?.campionati?.filter { it.squadre.isNotEmpty() } ?: emptyList()

    // Starts as loading only when no leagues are cached yet.
    val caricamento = remember { mutableStateOf(campionati == null) }
    val selezione = remember { mutableStateOf<Set<String>>(emptySet()) }
    val criterio = remember { mutableStateOf<(Diretta.Voce) -> Int>({ 0 }) }

    // Runs once per entry into composition. Loading is cleared only after load, choices and
    // criterion have all completed, so a failure in any of them leaves the page in the loading
    // state.
    LaunchedEffect(Unit) {
        applicazione.squadre.carica()
        selezione.value = applicazione.squadre.scelte(filtro.profilo)
        criterio.value = applicazione.squadre.criterio(filtro.profilo)
        caricamento.value = false
    }

    val voci = applicazione.diretta.risposta?.voci
    // Le squadre che giocano ora, dalle chiavi "partita:casa|ospite" della diretta
    val inDiretta = remember(voci, selezione.value) {
        // Recomputed only when the response entries or the selection change. For example,
        // "partita:Roma|Lazio" gives {"Roma", "Lazio"}. Keys like "partita:Roma", "partita:|Lazio"
        // or "partita:a|b|c" are dropped. Names are trimmed only after the blank check.
        Vod.scegli(voci ?: emptyList(), selezione.value) { criterio.value(it) }
            .map { it.voce.chiave }
            .mapNotNull { chiave ->
                if (chiave != null && chiave.startsWith("partita:")) {
                    val parti = chiave.removePrefix("partita:").split('|')
                    if (parti.size == 2 && parti[0].isNotBlank() && parti[1].isNotBlank()) {
                        Pair(parti[0].trim(), parti[1].trim())
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            .flatMap { listOf(it.first, it.second) }
            .toSet()
    }

    val vociMenu = MenuLaterale.vociPer(applicazione)
    val squadraSopra = applicazione.squadraSopra
    val conSopra = !touch && squadraSopra.aperta(Pagina.CAMPIONATI)
    val squadraAperta = remember { mutableStateOf<Squadre.Squadra?>(null) }
    val animazione = remember {
        // An open overlay that has not yet been shown starts fully shifted (1), so it can animate
        // in.
        SchedaSopraAnimazione(if (conSopra && !squadraSopra.mostrata) 1f else 0f)
    }

    val elencoAttuale = rememberUpdatedState(elenco)
    // Maps a (league index, team index) pair against the latest list, so a key handler installed
    // earlier never reads a stale list. Out-of-range indices do nothing.
    val apri = rememberUpdatedState { posizione: Pair<Int, Int> ->
        elencoAttuale.value.getOrNull(posizione.first)?.squadre?.getOrNull(posizione.second)?.let { apriSquadra(it) }
    }
    val vuoto = rememberUpdatedState(caricamento.value && elenco.isEmpty())

    // The handler is reinstalled when the input mode changes and removed on dispose, so the
    // activity never dispatches keys to a page that has left composition.
    DisposableEffect(touch) {
        activity.tasti = { tasto ->
            stato.gestisci(
                tasto, touch, squadraSopra, squadraAperta, vociMenu,
                vuoto.value, apri.value, ::vaiVoce, ::indietro,
            )
        }
        onDispose { activity.tasti = null }
    }

    val margine = if (touch) 24 else 60
    val larghezza = if (touch) 150 else 168
    // Cards are 174 tall with touch and 192 without.
    val altezza = larghezza + 24
    val contenuto: @Composable () -> Unit = {
        GrigliaCampionati(
            margine, touch, stato, elenco, vociMenu, origine, applicazione,
            larghezza, altezza, inDiretta, caricamento.value,
        )
    }

    Box(Modifier.fillMaxSize().background(Moderno.fondo)) {
        if (!touch) {
            SegnoPassi(stato.passi)
        }
        val profilo = filtro.profilo
        if (touch) {
            ConCapsula(
                applicazione, origine, profilo.avatar, profilo.nome,
                { voce: HomeStato.Voce -> vaiVoce(voce) },
            ) {
                contenuto()
            }
        } else {
            val altezzaSchermo = with(LocalDensity.current) {
                LocalConfiguration.current.screenHeightDp.dp.toPx()
            }
            CompositionLocalProvider(LocalRientroMenu provides 77.tv) {
                // Progress shifts the grid by a fraction of the screen height, so 0.5 moves it
                // half a screen down.
                Box(Modifier.graphicsLayer { translationY = animazione.avanzamento * altezzaSchermo }) {
                    contenuto()
                }
            }
            val suSquadra = rememberUpdatedState { squadra: Squadre.Squadra ->
                squadraSopra.apri(applicazione, squadra)
            }
            if (conSopra) {
                val sopra = remember {
                    SquadraSopra(squadraSopra, squadraAperta, animazione, false) { suSquadra.value(it) }
                }
                PaginaSquadraSopra(applicazione, activity, sopra)
            }
            // La voce evidenziata viene dalla scheda sopra, se aperta sul menu, o dalla pagina
            val voceSopra = if (conSopra) {
                TastiFondale.stato
                    ?.takeIf { it.zona == SquadraStato.Zona.MENU }
                    ?.let { vociMenu.getOrNull(it.voceMenu) }
            } else {
                null
            }
            val voceEvidenziata = voceSopra
                ?: if (stato.zona == CampionatiStato.Zona.MENU) vociMenu.getOrNull(stato.voceMenu) else null
            // The menu has focus when either the overlay or this page is in its menu zone.
            val menuAFuoco = voceSopra != null || stato.zona == CampionatiStato.Zona.MENU
            MenuLaterale(
                applicazione, vociMenu, origine, voceEvidenziata, menuAFuoco,
                profilo.avatar, profilo.nome, false,
            ) { voce: HomeStato.Voce ->
                if (conSopra) {
                    // The overlay is closed before the menu navigates, so it does not stay open
                    // over the new page.
                    squadraSopra.chiudi(applicazione)
                }
                vaiVoce(voce)
            }
        }
    }
}
