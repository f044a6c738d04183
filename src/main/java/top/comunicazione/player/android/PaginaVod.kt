/*
 * Shows the classic film or series page: a column of categories on the left and a grid of the open
 * category's titles on the right, in the chosen order. One effect runs the first load for the
 * section, and another reloads favourites and "continue watching" when the list data changes. Two
 * more effects scroll to the focused category and title. `zonaCategorie` decides whether keys move
 * through categories or the grid, `iCat` and `iTit` are the two focus indices, and `attiva` holds
 * the open category's id. Keys reach the three-dots menu handler first and fall through to
 * `tastoPaginaVod` only when that handler returns null.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.lelegiptv.leleg_iptv.R
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Titolo

/**
 * La pagina dei film o delle serie (stile classico): a sinistra le categorie (continua a guardare,
 * preferiti, top 10, recenti, le categorie della lista), a destra la griglia dei titoli della
 * categoria attiva nell'ordine scelto. Col telecomando si passa dalle categorie alla griglia con
 * destra e si torna con sinistra; OK apre la categoria o la scheda del titolo.
 */
@Composable
fun PaginaVod(app: Applicazione, activity: MainActivity, serie: Boolean) {
    val sezione = if (serie) "series" else "movies"
    val touch = LocalTouch.current
    val scope = rememberCoroutineScope()
    // This value is also passed to `tastoPaginaVod` for its row arithmetic, so it must match the
    // `GridCells.Fixed` count below.
    val colonne = if (touch) 4 else 6
    val elenco = remember {
        // L'ordine scelto l'ultima volta, per film e serie separati (PaginaVodLambda15).
        val salvato = app.archivio.selezionata()?.extra?.get(if (serie) "ordinamentoSerie" else "ordinamentoFilm")
        // The saved string becomes an order index: "az" 1, "za" 2, "recenti" 3, and anything else
        // or nothing 0. Films and series keep separate extra keys.
        TitoliOrdinati(when (salvato) { "az" -> 1; "za" -> 2; "recenti" -> 3; else -> 0 })
    }
    val ammessoTitolo = remember { mutableStateOf<(String?) -> Boolean>({ true }) }
    val ammessoLista = remember { mutableStateOf<(String?) -> Boolean>({ true }) }
    val topTitoli = remember { mutableStateOf<List<Titolo>>(emptyList()) }
    val recentiTitoli = remember { mutableStateOf<List<Titolo>>(emptyList()) }
    val stagioniTitoli = remember { mutableStateOf<List<Titolo>>(emptyList()) }
    val categorie = remember { mutableStateOf<List<Categoria>>(emptyList()) }
    val ultimoCarica = remember { AtomicInteger() }
    val fuocoDopoCarica = remember { Ref.BooleanRef().apply { element = true } }
    val carichi = remember { mutableIntStateOf(0) }
    // The id of the open category, compared with category ids to decide whether OK or right enters
    // the grid, and with `erroreCaricamento` to decide whether to show the error.
    val attiva = remember { mutableStateOf("continua") }
    val iTit = remember { mutableIntStateOf(0) }
    val erroreCaricamento = remember { mutableStateOf<String?>(null) }
    val primoVisibile = remember { mutableIntStateOf(0) }
    val zonaCategorie = remember { mutableStateOf(true) }
    val riaperta = remember { mutableStateOf(false) }
    val iCat = remember { mutableIntStateOf(0) }
    val caricando = remember { mutableStateOf(true) }
    // Holds the action waiting for the adult PIN; while it is non-null the PIN dialog is shown.
    val pinXxx = remember { mutableStateOf<(() -> Unit)?>(null) }
    // `vociMenu` is a plain list, not state, so bumping `versione` is what forces a recomposition
    // after menu changes.
    val versione = remember { mutableIntStateOf(0) }
    val vociMenu = remember { ArrayList<VoceMenu>() }
    // The size is read through a lambda, so the menu always sees the list rebuilt on the latest
    // composition.
    val menuTc = remember { MenuTelecomando(true, { vociMenu.size }) }
    val griglia = rememberLazyGridState()
    val listaCategorie = ricordaLista("categorie-$sezione", 0, 0)
    val nessunCarosello = remember { mutableStateOf(false) }
    val iCarosello = remember { mutableIntStateOf(0) }

    // Runs once per value of `serie`, which starts the first load of the section.
    LaunchedEffect(serie) {
        caricaPaginaVod(app, sezione, scope, serie, elenco, touch, menuTc, ammessoTitolo, ammessoLista, topTitoli,
            recentiTitoli, stagioniTitoli, categorie, ultimoCarica, fuocoDopoCarica, carichi, attiva, iTit,
            erroreCaricamento, primoVisibile, zonaCategorie, riaperta, iCat, caricando)
    }
    // Preferiti e "continua a guardare" seguono i dati della lista.
    LaunchedEffect(app.datiListaStato) {
        paginaVodCaricaTitoli(app.datiListaStato, elenco, attiva, caricando, carichi, iTit, app, serie, ammessoLista, zonaCategorie)
    }
    // These two effects re-run on a change of index or zone so the focused row stays visible.
    LaunchedEffect(iCat.intValue, zonaCategorie.value) { paginaVodScorriCategoria(touch, listaCategorie, zonaCategorie, iCat, categorie) }
    LaunchedEffect(iTit.intValue, zonaCategorie.value) { scrollaAlTitolo(touch, griglia, elenco, zonaCategorie, iTit) }

    // Apre la categoria [i]: chiede il PIN per le categorie per adulti, poi ne carica i titoli.
    val suCategoria: (Int) -> Unit = { i ->
        val categoria = categorie.value.getOrNull(i)
        if (categoria != null) {
            // Logs the tap and moves the selection before the PIN check, so the category is
            // highlighted even if the PIN is refused. Titles load only when the PIN step runs the
            // block.
            app.azione(sezione, "tap categoria " + categoria.id)
            iCat.intValue = i
            Ordine.paginaVodConPinXxx(app, sezione, pinXxx, categoria) {
                scope.launch {
                    caricaCategoria(fuocoDopoCarica, categoria, ultimoCarica, elenco, app, sezione, scope, carichi, attiva, iTit,
                        erroreCaricamento, primoVisibile, serie, topTitoli, recentiTitoli, stagioniTitoli, ammessoLista,
                        ammessoTitolo, zonaCategorie, categorie)
                }
            }
        }
    }

    DisposableEffect(Unit) {
        // The menu handler returns null for keys it does not take, and the elvis then passes them
        // to the page handler.
        activity.suTasto = { e ->
            tastoMenuTelecomando(e, menuTc, vociMenu, { }, { versione.intValue++ }, { Ordine.paginaVodApriCerca(app, sezione, elenco, attiva, zonaCategorie, iTit) })
                ?: tastoPaginaVod(e, app, sezione, colonne, elenco, categorie, menuTc, zonaCategorie, iCat, iTit, carichi, attiva, suCategoria)
        }
        onDispose { activity.suTasto = null }
    }

    // Reading the value here subscribes this scope, so every increment recomposes the page.
    versione.intValue
    Box(Modifier.fillMaxSize().testTag("pagina-vod")) {
        Sfondo(R.drawable.bg_gradient)
        Column(Modifier.fillMaxSize().padding(horizontal = 40.tv)) {
            // The menu is rebuilt on each composition. "Ordina" cycles the order with (ordine + 1)
            // % 4, so 3 wraps to 0.
            vociMenu.clear()
            vociMenu += menuSezione(app, if (serie) Pagina.SERIE else Pagina.FILM)
            vociMenu += VoceMenu("Ordina: " + Ordine.testo(elenco.ordine), null) { PaginaVodLambda15(elenco, app, serie, iTit, 0)((elenco.ordine + 1) % 4) }
            Intestazione(if (serie) "Serie TV" else "Film", Orologio.adesso(app), vociMenu, menuTc.suPuntini, menuTc)
            Row(Modifier.fillMaxSize().padding(top = 20.tv)) {
                LazyColumn(Modifier.width(420.tv).fillMaxHeight(), state = listaCategorie) {
                    // Categories show remote focus only in their zone, with the dots menu closed
                    // and not on touch.
                    PaginaVodCategorieLazyContent(categorie.value, zonaCategorie.value && !menuTc.suPuntini && !touch, menuTc,
                        suCategoria, zonaCategorie, categorie, iCat, 1f, elenco, nessunCarosello, iCarosello)(this)
                }
                Box(Modifier.weight(1f).fillMaxHeight().padding(start = 30.tv)) {
                    val titoli = elenco.titoli
                    val errore = erroreCaricamento.value
                    when {
                        // "Carico…" shows during the first load, or while other loads are pending
                        // and the grid is still empty.
                        caricando.value || (carichi.intValue > 0 && titoli.isEmpty()) -> T("Carico…", 30, Colori.grigio)
                        // The error shows only if it belongs to the open category and that
                        // category has no titles, so a failure elsewhere does not hide the current
                        // grid.
                        errore != null && errore == attiva.value && titoli.isEmpty() -> Column {
                            T("Questa categoria non si è caricata: riprova più tardi", 30, Colori.grigio)
                            Pulsante("Riprova", Modifier.padding(top = 20.tv).testTag("vod-riprova"), onClick = PaginaVodRiprova(app, sezione,
                                erroreCaricamento, scope, elenco, ultimoCarica, fuocoDopoCarica, iTit, carichi, attiva, primoVisibile, serie,
                                topTitoli, recentiTitoli, stagioniTitoli, ammessoLista, ammessoTitolo, zonaCategorie, categorie))
                        }
                        titoli.isEmpty() -> T("Nessun titolo in questa categoria", 30, Colori.grigio)
                        else -> LazyVerticalGrid(
                            GridCells.Fixed(colonne),
                            Modifier.fillMaxSize().testTag("vod-griglia"),
                            griglia,
                            PaddingValues(bottom = 40.tv),
                            verticalArrangement = Arrangement.spacedBy(20.tv),
                            horizontalArrangement = Arrangement.spacedBy(20.tv),
                        ) {
                            // Marks the grid as the top-10 one so each card can use the ranking
                            // labels.
                            val inTop = attiva.value == "top10"
                            items(titoli.size) { i ->
                                PaginaVodGridItem(titoli, touch, menuTc, app, sezione, inTop, app.vetrine.classifiche?.etichette, serie,
                                    zonaCategorie, iTit, scope, carichi, attiva, ultimoCarica, elenco, fuocoDopoCarica,
                                    erroreCaricamento, primoVisibile, topTitoli, recentiTitoli, stagioniTitoli, ammessoLista,
                                    ammessoTitolo, categorie)(this, i)
                            }
                        }
                    }
                }
            }
        }
        // Closing the menu bumps `versione` so the page redraws without it.
        if (menuTc.aperto) MenuPuntini(vociMenu, menuTc) { menuTc.aperto = false; versione.intValue++ }
        pinXxx.value?.let { azione ->
            val playlist = app.archivio.selezionata()
            // The pending action is cleared first and run only if the PIN was accepted.
            RichiestaPinXxx(app, activity, playlist?.playlistName, app.filtro().profilo) { ok ->
                pinXxx.value = null
                if (ok) azione()
            }
        }
    }
}

/** Una categoria nella colonna di sinistra: a fuoco col telecomando, oro quando è quella aperta. */
@Composable
internal fun PaginaVodCategoriaRigaLista(
    cat: Categoria,
    idx: Int,
    inZonaCategorie: Boolean,
    telecomando: MenuTelecomando,
    suCategoria: (Int) -> Unit,
    zonaCategorie: MutableState<Boolean>,
    categorie: MutableState<List<Categoria>>,
    iCat: MutableIntState,
    misura: Float,
    elenco: TitoliOrdinati,
    zonaCarosello: MutableState<Boolean>,
    iCarosello: MutableIntState,
) {
    // Focus needs the category zone and the dots menu closed, while the gold "chosen" look follows
    // `iCat` alone.
    val fuoco = inZonaCategorie && idx == iCat.intValue && !telecomando.suPuntini
    val scelta = idx == iCat.intValue
    Box(
        Modifier.fillMaxWidth().padding(vertical = 4.tv)
            .testTag(if (fuoco) "vod-categoria-fuoco" else "vod-categoria")
            .anelloFuori(Tema.osd.pulsanteFuoco, 10, fuoco)
            .background(if (fuoco) Color(0x33FFFFFF) else Color.Transparent, forma(10))
            .clickable(remember { MutableInteractionSource() }, null) { suCategoria(idx) }
            .padding(horizontal = 20.tv, vertical = (12 * misura).toInt().tv),
    ) {
        T(cat.nome, 30, if (scelta) Colori.oro else Color.White, if (scelta) 700 else 500, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** I tasti della pagina dei film e delle serie (fuori dal menù puntini). */
internal fun tastoPaginaVod(
    e: KeyEvent,
    app: Applicazione,
    sezione: String,
    colonne: Int,
    elenco: TitoliOrdinati,
    categorie: MutableState<List<Categoria>>,
    menuTc: MenuTelecomando,
    zonaCategorie: MutableState<Boolean>,
    iCat: MutableIntState,
    iTit: MutableIntState,
    carichi: MutableIntState,
    attiva: MutableState<String>,
    suCategoria: (Int) -> Unit,
): Boolean {
    // Al rilascio si consuma ogni tasto tranne indietro.
    if (e.action != KeyEvent.ACTION_DOWN) return e.keyCode != KeyEvent.KEYCODE_BACK
    // `titoli` is the list as it stands at the moment of the key press.
    val titoli = elenco.titoli
    val ok = e.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || e.keyCode == KeyEvent.KEYCODE_ENTER || e.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
    if (zonaCategorie.value) {
        val n = categorie.value.size
        when {
            // Up from the first category moves to the dots menu.
            e.keyCode == KeyEvent.KEYCODE_DPAD_UP -> if (iCat.intValue > 0) iCat.intValue-- else menuTc.suDaColonna(true)
            // Clamped to the last category; with none, (0 + 1) is capped at 0.
            e.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> iCat.intValue = (iCat.intValue + 1).coerceAtMost((n - 1).coerceAtLeast(0))
            // Right enters the grid only when the focused category is the open one and it has
            // titles.
            e.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> if (titoli.isNotEmpty() && categorie.value.getOrNull(iCat.intValue)?.id == attiva.value) zonaCategorie.value = false
            // Held OK (repeatCount > 0) is consumed but does nothing, so a held key does not
            // reopen the category again and again.
            ok -> if (e.repeatCount == 0) {
                // La categoria già aperta passa alla griglia; un'altra si apre.
                if (categorie.value.getOrNull(iCat.intValue)?.id == attiva.value && titoli.isNotEmpty()) zonaCategorie.value = false
                else suCategoria(iCat.intValue)
            }
            // Back in the category zone is left unconsumed.
            e.keyCode == KeyEvent.KEYCODE_BACK -> return false
            else -> return false
        }
        return true
    }
    val i = iTit.intValue
    when {
        // With 6 columns, left from 6 (first column) goes back to the categories, while left from
        // 7 moves to 6.
        e.keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> if (i % colonne == 0) zonaCategorie.value = true else iTit.intValue = i - 1
        // Right stops at the end of the row or at the last title.
        e.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> if (i % colonne < colonne - 1 && i + 1 < titoli.size) iTit.intValue = i + 1
        // Up from the first row moves to the dots menu.
        e.keyCode == KeyEvent.KEYCODE_DPAD_UP -> if (i >= colonne) iTit.intValue = i - colonne else menuTc.suDaColonna(true)
        // Down goes to the title directly below. If none is there but a shorter last row exists,
        // it jumps to the last title. With 6 columns and 10 titles, i = 5 gives 11 ≥ 10, row 0 < 9
        // / 6 = 1, so focus moves to 9.
        e.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> if (i + colonne < titoli.size) iTit.intValue = i + colonne
            else if (i / colonne < (titoli.size - 1) / colonne) iTit.intValue = titoli.size - 1
        // OK opens the title's card only on the first press of the key.
        ok -> titoli.getOrNull(i)?.let { t ->
            if (e.repeatCount == 0) SchedaTap(app, sezione, t, carichi, attiva)()
        }
        // Indietro dalla griglia torna alle categorie.
        e.keyCode == KeyEvent.KEYCODE_BACK -> zonaCategorie.value = true
        else -> return false
    }
    return true
}
