/*
 * Renders the «Vedi tutto» page, a grid of every title for the request that is open, and handles
 * its remote keys. The page state `st` holds the column count, the focus zone and index, the open
 * modal, the chosen pill and the order. Separate effects each feed one step: loading the pills,
 * turning the chosen pill into a source, loading titles for the source and order, and fetching
 * later server pages as the grid scrolls. `SideEffect` copies the state and the title count back
 * to `stato`. The key handler is installed on `activity.suTasto` and removed on dispose, and it
 * checks the open modal before it checks the focus zone.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.GeneriTmdb
import top.comunicazione.player.core.GruppiCategorie
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.OrdiniPagina
import top.comunicazione.player.core.PilloleGenere
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato
import top.comunicazione.player.core.Xui

/**
 * «Vedi tutto»: la griglia di tutti i titoli della [richiesta] aperta (una riga della home, una
 * categoria o un genere del server), con la pillola del genere e quella dell'ordine in testa.
 * Con il telecomando le frecce muovono il fuoco fra menù, pillole e griglia (VisualizzaTuttoStatoLambda).
 */
@Composable
fun PaginaVisualizzaTutto(app: Applicazione, activity: MainActivity) {
    // With no open request the page draws nothing and goes back from an effect, so it never
    // navigates during composition.
    val r = richiesta ?: run {
        LaunchedEffect(Unit) { indietroPaginaVisualizzaTutto(app) }
        return
    }
    val touch = LocalTouch.current
    // Touch uses 3 columns and a 16 margin, the remote 6 and 40; the same column count keys the
    // saved state below.
    val colonne = if (touch) 3 else 6
    val bordo = if (touch) 16 else 40
    // The saved state is reused only if it was built for the same column count. For example, a
    // state saved with 6 columns is dropped on touch (3) and a fresh one is built. Keying on `r`
    // gives each new request its own state.
    val st = remember(r) { stato?.takeIf { it.colonne == colonne } ?: VisualizzaTuttoStato(colonne) }
    val serverSez = r.serverSez
    // The titles count as series if either the request section is "series" or the server section
    // is "serie".
    val serie = r.sezione == "series" || serverSez == "serie"
    val profilo = app.filtro().profilo
    // Starts from the saved `sorgente` when there is one, otherwise from the request's server id,
    // category, section and genre.
    val sorgenteState = remember(r) { mutableStateOf(sorgente ?: VisualizzaTutto.Sorgente(r.serverId, r.categoria, r.sezione, r.genere)) }
    val caricata = remember(r) { mutableStateOf<VisualizzaTutto.Sorgente?>(null) }
    val titoli = remember(r) { mutableStateOf<List<Titolo>>(emptyList()) }
    val paginaCorrente = remember(r) { mutableIntStateOf(0) }
    val pagine = remember(r) { mutableIntStateOf(1) }
    val totale = remember(r) { mutableStateOf<Int?>(null) }
    val ripiegata = remember(r) { mutableStateOf(false) }
    val fallita = remember(r) { mutableStateOf(false) }
    val caricando = remember(r) { mutableStateOf(true) }
    val genereDi = remember(r) { mutableStateOf<(String?) -> String?>({ null }) }
    val pillole = remember(r) { mutableStateOf<List<PilloleGenere.Pillola>>(emptyList()) }
    // Not keyed on `r`, so the side-menu entry under focus survives a change of request.
    val voce = remember { mutableStateOf<HomeStato.Voce?>(voceScelta(r.scheda)) }
    val griglia = rememberLazyGridState()
    // Il filtro della richiesta, o quello della sezione del titolo quando la richiesta ne dà uno per sezione.
    val ammesso: (String?) -> Boolean = { id -> id == null || (r.ammessoPer?.invoke(r.sezione) ?: r.ammesso)(id) }

    // Runs after every committed composition, so `stato` always points at the live state and
    // `st.n` matches the loaded title count used by key navigation.
    SideEffect {
        stato = st
        st.n = titoli.value.size
    }
    LaunchedEffect(r) { caricaPillole(serverSez, r, app, st, GruppiCategorie.Nomi(), pillole) }
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(st.pillola, pillole.value) { aggiornaSorgente(st, r, app, pillole, sorgenteState as MutableState<VisualizzaTutto.Sorgente?>) }
    // A new source or a new order restarts the whole load, which resets the title, page and total
    // states passed in.
    LaunchedEffect(sorgenteState.value, st.ordine) {
        PaginaVisualizzaTuttoCaricamento(sorgenteState.value.serverId, st, r, { null }, app, false, caricata, sorgenteState, titoli,
            paginaCorrente, pagine, totale, ripiegata, fallita, caricando, genereDi, serie, ammesso, pillole, serverSez).esegui()
    }
    // Le pagine successive del server arrivano quando la griglia ne mostra la fine.
    LaunchedEffect(sorgenteState.value, ripiegata.value, st.ordine) {
        // Further server pages are only fetched for requests with a server section, and not once
        // `ripiegata` is set.
        if (serverSez != null && !ripiegata.value) {
            paginaVisualizzaTutto(serverSez, sorgenteState.value.serverId, app, r, st, colonne, touch, griglia, paginaCorrente, pagine, caricando, titoli)
        }
    }
    // The handler reads `titoli.value` and `pillole.value` on each key press, so it sees the
    // current lists without being reinstalled; clearing it on dispose stops keys from reaching
    // this page after it leaves.
    DisposableEffect(st) {
        activity.suTasto = { e -> tastoPaginaTutto(e, app, st, titoli.value, pillole.value, voce) }
        onDispose { activity.suTasto = null }
    }

    // Null while the pills are still empty or the chosen index is past their end.
    val inUso = pillole.value.getOrNull(st.pillola)
    PaginaVisualizzaTutto9(
        touch, st, app, r, profilo, null,
        { VisualizzaTuttoTestata(bordo, touch, st, app, inUso, r, totale.value) },
        { m -> VisualizzaTuttoGriglia(m, bordo, colonne, touch, griglia, st, app, titoli, caricando, fallita, genereDi) },
        voce, pillole,
    )()
}

/** Il nome di un ordine, come lo mostrano la pillola e la modale. */
fun nomeOrdine(ordine: OrdiniPagina.Ordine): String = when (ordine) {
    // Any order not listed here, including unknown ones, is shown as "Rilevanza".
    OrdiniPagina.Ordine.ULTIMI_INSERITI -> "Ultimi inseriti"
    OrdiniPagina.Ordine.AZ -> "Dalla A alla Z"
    OrdiniPagina.Ordine.PIU_RECENTI -> "Più recenti"
    OrdiniPagina.Ordine.PIU_VOTATI -> "Più votati"
    OrdiniPagina.Ordine.PIU_VISTI -> "Più visti"
    else -> "Rilevanza"
}

/** Lo sfondo 16:9 del genere, sotto la testata. */
@Composable
fun SfondoGenere(url: String?) {
    // Nothing is drawn for a null or empty URL.
    if (url.isNullOrEmpty()) return
    val touch = LocalTouch.current
    BoxWithConstraints(Modifier.fillMaxWidth()) { VisualizzaTuttoSfondoGenere2(url, touch).run { invoke() } }
}

/** La pagina [numero] del genere [serverId] del server per la sezione [serverSez] ("film" o "serie"), nell'ordine scelto in [stato]. */
internal suspend fun paginaServer(
    serverSez: String?,
    serverId: String,
    app: Applicazione,
    richiesta: VisualizzaTutto.Richiesta,
    stato: VisualizzaTuttoStato,
    numero: Int,
): GeneriTmdb.Pagina? = app.generi.pagina(serverSez ?: richiesta.sezione, serverId, richiesta.cat, numero, ordine = stato.ordine.server)

/** I titoli di una pagina del server, con le sole varianti delle categorie ammesse. */
internal fun serverTitoli(serverSez: String?, richiesta: VisualizzaTutto.Richiesta, pagina: GeneriTmdb.Pagina): List<Titolo> =
    Xui.titoli(pagina.voci, serverSez ?: richiesta.sezione, richiesta.cat.toSet(), emptyMap())

/** La pillola del genere in uso: apre la modale dei generi. */
@Composable
fun PillolaGenere(id: String, nome: String, fuoco: Boolean, modifier: Modifier, azione: () -> Unit) {
    // Focused: white background, black text and a focus test tag; otherwise a translucent
    // background with a tag per genre id. The click shows no ripple (null indication).
    Row(
        modifier.testTag(if (fuoco) "tutto-fuoco-genere" else "tutto-genere-$id")
            .anello(fuoco, 30)
            .background(if (fuoco) Color.White else Color(0x40FFFFFF), forma(30))
            .clickable(remember { MutableInteractionSource() }, null, onClick = azione)
            .padding(horizontal = 24.tv, vertical = 10.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        T(nome, 30, if (fuoco) Color.Black else Color.White, 700, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Icona("\uf078", 16, if (fuoco) Color.Black else Color.White, Modifier.padding(start = 12.tv))
    }
}

/** La pillola dell'ordine: apre la modale degli ordini. */
@Composable
fun PillolaOrdine(nome: String, fuoco: Boolean, azione: () -> Unit) {
    Row(
        Modifier.testTag(if (fuoco) "tutto-fuoco-ordine" else "tutto-ordine")
            .anello(fuoco, 30)
            .background(if (fuoco) Color.White else Color(0x40FFFFFF), forma(30))
            .clickable(remember { MutableInteractionSource() }, null, onClick = azione)
            .padding(horizontal = 24.tv, vertical = 10.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icona("\uf0dc", 16, if (fuoco) Color.Black else Color.White, Modifier.padding(end = 12.tv))
        T(nome, 22, if (fuoco) Color.Black else Color.White, 600, maxLines = 1)
    }
}

/** Il numero dei titoli, quando è noto; [staccato] lo allontana dal titolo, [sotto] lo mette sotto la riga. */
@Composable
fun NumeroTitoli(totale: Int?, staccato: Boolean, sotto: Boolean = false) {
    // Draws nothing while the total is unknown; only 1 takes the singular, so 0 shows "0 titoli".
    val n = totale ?: return
    T(if (n == 1) "1 titolo" else "$n titoli", if (sotto) 18 else 24, Colori.grigio, 600,
        Modifier.padding(start = if (sotto) 0.tv else if (staccato) 24.tv else 16.tv, top = if (sotto) 6.tv else 0.tv).testTag("tutto-numero"), 1)
}

/** Le celle della griglia: i titoli, o la riga del messaggio quando non ce ne sono. */
internal fun LazyGridScope.celleGriglia(
    titoli: MutableState<List<Titolo>>,
    caricando: MutableState<Boolean>,
    fallita: MutableState<Boolean>,
    stato: VisualizzaTuttoStato,
    touch: Boolean,
    cardW: Int,
    cardH: Int,
    app: Applicazione,
    genereDi: MutableState<(String?) -> String?>,
) {
    // An empty list puts a single full-width "vuota" cell first, showing loading or failure, and
    // then adds zero title cells.
    val lista = titoli.value
    if (lista.isEmpty()) {
        item(key = "vuota", span = { GridItemSpan(maxLineSpan) }) { ListaEpisodiContenuto(caricando, 2, fallita)(this) }
    }
    // Keys combine the kind with the id, so a series and a film sharing id 12 become "s12" and
    // "f12" and do not collide.
    items(lista.size, key = { (if (lista[it].serie) "s" else "f") + lista[it].id }) { i ->
        val t = lista[i]
        // A cell is focused only on the remote, in the grid zone, at `stato.indice`.
        val fuoco = !touch && stato.zona == VisualizzaTuttoStato.Zona.GRIGLIA && stato.indice == i
        // The tap action is the same one that OK triggers in `tastoPaginaTutto`, so touch and
        // remote open a title the same way.
        val azione = remember(t, i) { AzioneEpisodioTitolo(i, 1, stato, t, app) }
        TesseraModerno(t, null, fuoco, false, false, Modifier.width(cardW.tv).height(cardH.tv), mostraNome = true, larghezza = cardW,
            sopra = null, suTap = azione)
    }
}

/** I tasti di «Vedi tutto»: modale, frecce (VisualizzaTuttoStatoLambda), OK e indietro. */
internal fun tastoPaginaTutto(
    e: KeyEvent,
    app: Applicazione,
    stato: VisualizzaTuttoStato,
    titoli: List<Titolo>,
    pillole: List<PilloleGenere.Pillola>,
    voce: MutableState<HomeStato.Voce?>,
): Boolean {
    // Key-up events are consumed for every key except back.
    if (e.action != KeyEvent.ACTION_DOWN) return e.keyCode != KeyEvent.KEYCODE_BACK
    val ok = e.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || e.keyCode == KeyEvent.KEYCODE_ENTER || e.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
    val modale = stato.modale
    // While a modal is open every key is consumed; none reaches the zones below.
    if (modale != null) {
        // The genre modal moves over the pills, the order modal over `stato.ordini`.
        val n = if (modale == VisualizzaTuttoStato.Modale.GENERE) pillole.size else stato.ordini.size
        when {
            e.keyCode == KeyEvent.KEYCODE_DPAD_UP -> stato.modaleFuoco = (stato.modaleFuoco - 1).coerceAtLeast(0)
            // The upper bound is clamped to at least 0, so with n = 0 the focus stays at 0 instead
            // of going to -1.
            e.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> stato.modaleFuoco = (stato.modaleFuoco + 1).coerceAtMost((n - 1).coerceAtLeast(0))
            ok -> {
                if (modale == VisualizzaTuttoStato.Modale.GENERE) {
                    // Indices listed in `stato.intestazioni` cannot be chosen; OK on one of them
                    // only closes the modal.
                    if (stato.modaleFuoco !in stato.intestazioni) stato.pillola = stato.modaleFuoco
                } else {
                    stato.ordini.getOrNull(stato.modaleFuoco)?.let { stato.ordine = it }
                }
                stato.chiudiModale()
            }
            // Back inside a modal goes to `VisualizzaTuttoStatoLambda` with code 8.
            e.keyCode == KeyEvent.KEYCODE_BACK -> VisualizzaTuttoStatoLambda(stato, 8)()
        }
        return true
    }
    when {
        // In the menu zone, down moves to the next side-menu entry, stopping at the last. If the
        // current entry is missing from the list, indexOf gives -1 and focus lands on the first.
        e.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> if (stato.zona == VisualizzaTuttoStato.Zona.MENU) {
            val voci = MenuLaterale.vociPer(app)
            voce.value = voci.getOrNull((voci.indexOf(voce.value) + 1).coerceAtMost(voci.size - 1))
        } else VisualizzaTuttoStatoLambda(stato, 1)()
        e.keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> VisualizzaTuttoStatoLambda(stato, 3)()
        e.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> VisualizzaTuttoStatoLambda(stato, 5)()
        e.keyCode == KeyEvent.KEYCODE_DPAD_UP -> if (stato.zona == VisualizzaTuttoStato.Zona.MENU) {
            val voci = MenuLaterale.vociPer(app)
            // Up stops at the first entry; a missing entry gives -2, which is clamped to 0.
            voce.value = voci.getOrNull((voci.indexOf(voce.value) - 1).coerceAtLeast(0))
        } else VisualizzaTuttoStatoLambda(stato, 6)()
        ok -> when (stato.zona) {
            // OK on the grid opens the focused title, but only if the index is within the list.
            VisualizzaTuttoStato.Zona.GRIGLIA -> titoli.getOrNull(stato.indice)?.let { AzioneEpisodioTitolo(stato.indice, 1, stato, it, app)() }
            VisualizzaTuttoStato.Zona.PILLOLE -> VisualizzaTuttoTestataLambda(app, stato, VisualizzaTuttoStato.Modale.GENERE)()
            VisualizzaTuttoStato.Zona.ORDINE -> VisualizzaTuttoTestataLambda(app, stato, VisualizzaTuttoStato.Modale.ORDINE)()
            VisualizzaTuttoStato.Zona.MENU -> voce.value?.let { vaiVoce(app, it, "tutto") }
        }
        // Back from the menu returns to the grid; from any other zone it is left unconsumed.
        e.keyCode == KeyEvent.KEYCODE_BACK -> if (stato.zona == VisualizzaTuttoStato.Zona.MENU) stato.zona = VisualizzaTuttoStato.Zona.GRIGLIA else return false
        else -> return false
    }
    return true
}
