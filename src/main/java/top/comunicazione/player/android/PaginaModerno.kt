/*
 * Builds the modern home page in Compose for TV and phone, along with the helpers that turn taps
 * into navigation. Moderno keeps the page state in remembered values and fills it from effects:
 * the categories and filters allowed by the profile, and the rows built from the shelves, genres,
 * live entries and teams. It then hands that state to the key handler, the outcome handler and the
 * content lambda. On the Cerca tab, rows built from the server response replace the home rows, or
 * the most-searched picks when no response matches the current text. The top-level apri* functions
 * read the tapped row and index and call Applicazione to open a channel, the player, a page or a
 * detail sheet. avviaCopia and scegliQualita send a chosen version to the player: films resume
 * from history, and series start from the episode picked by the pill logic.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import android.view.KeyEvent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.HomeStato.Zona
import top.comunicazione.player.core.RigheHome.Riga
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.CaroselloStato
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.CercaServer
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.GeneriTmdb
import top.comunicazione.player.core.GruppiCategorie
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.RigheIntere
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

val FirmaStatoHome = SemanticsPropertyKey<String>("FirmaStatoHome")

/**
 * Etichetta "4K".
 */
@Composable
fun Badge4K(modifier: Modifier) {
    // The order of the modifiers matters. Clipping before the background gives the dark fill the
    // rounded shape of forma(4), and the padding after the background sits inside the filled area
    // around the label.
    Box(
        modifier = modifier
            .testTag("badge-4k")
            .clip(forma(4))
            .background(Color(0xD93A3A3A))
            .padding(horizontal = 6.tv, vertical = 1.tv),
        contentAlignment = Alignment.TopStart,
    ) {
        Testo(
            "4K",
            size = 14, color = Color.White, weight = 800, loMax = 1,
        )
    }
}

/**
 * Draws the Cerca tab on TV. The left column holds the typed text, the on-screen keyboard and the
 * suggestions, and the right column lists the result rows. Focus is not tracked here: zona,
 * suggerimento and riga are read from stato, and taps and key presses go back out through the
 * callbacks.
 */
@Composable
fun CercaTv(
    applicazione: Applicazione,
    stato: HomeStato,
    testo: String,
    attivo: Boolean,
    righe: ArrayList<Riga>,
    messaggioNessuno: String?,
    onApri: (Riga) -> Unit,
    onRiproduci: (Riga, Int) -> Unit,
    suggerimenti: List<String>,
    onTastiera: (Int, Int) -> Unit,
    onSuggerimento: (String) -> Unit,
    altre: List<Any?>,
    voci: List<Any?>,
) {
    // The keyboard state of stato, passed to TastieraNostra below.
    val t = stato.tastiera
    Row(
        modifier = Modifier.fillMaxSize().padding(start = 40.tv, top = 0.12f.vh),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // ── Colonna sinistra: barra di ricerca + tastiera ───────
        Column(
            modifier = Modifier.width(560.tv),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The search bar has a fixed size of 520 by 96. Because the bottom padding comes after
            // the height, the text and the caret get the upper 84 of it.
            val base = Modifier
                .width(520.tv)
                .height(96.tv)
                .testTag("home-casella")
                .padding(bottom = 12.tv)
            Row(base, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icona("\uF002", size = 42, color = Color(0xFFB3B3B3))
                // Only a truly empty string shows the grey placeholder at size 36. Any text, even
                // spaces alone, switches to the large white style at size 56.
                if (testo.isEmpty()) {
                    Testo("Cerca film, serie, canali", size = 36, color = Color(0xFF8C8C8C),
                        modifier = Modifier.padding(start = 18.tv).testTag("home-segnaposto"), loMax = 1,
                        overflow = TextOverflow.Ellipsis)
                } else {
                    Testo(testo, size = 56, weight = 700, color = Color.White,
                        modifier = Modifier.padding(start = 18.tv).testTag("home-testo"), loMax = 1,
                        overflow = TextOverflow.Ellipsis)
                }
                // Cursore fermo accanto al testo.
                Box(Modifier.padding(start = 4.tv).width(3.tv).height(56.tv).background(Color.White))
            }
            // Linea di separazione sotto la barra.
            Box(Modifier.width(520.tv).height(2.tv).background(Color(0x66FFFFFF)))
            Spacer(Modifier.height(18.tv))
            // The keyboard is drawn as focused only while the focus zone is TASTIERA. Key presses
            // come back through onTastiera as two Ints.
            TastieraNostra(t, stato.zona == Zona.TASTIERA, suTasto = onTastiera)
            if (suggerimenti.isNotEmpty()) {
                Spacer(Modifier.height(24.tv))
                Testo("Suggerimenti", size = 22, color = Color(0xFF8C8C8C), weight = 700, modifier = Modifier.padding(bottom = 6.tv))
                // A suggestion is highlighted (white pill, bold black text) only when the zone is
                // SUGGERIMENTI and its index equals stato.suggerimento. A touch tap calls
                // onSuggerimento with no ripple, because indication is null.
                suggerimenti.forEachIndexed { i, s ->
                    val sel = stato.zona == Zona.SUGGERIMENTI && stato.suggerimento == i
                    val colore = if (sel) Color.Black else Color.White
                    val peso = if (sel) 700 else 400
                    // The top padding of 6 sits outside the clipped background, and the 10 by 4
                    // padding sits inside it, so the highlight pill wraps the text with some room.
                    val m = Modifier.padding(top = 6.tv).testTag(if (sel) "suggerimento-fuoco" else "suggerimento").clip(forma(8)).background(if (sel) Color.White else Color.Transparent)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null,
                            onClick = { onSuggerimento(s) })
                        .padding(horizontal = 10.tv, vertical = 4.tv)
                    Testo(s, size = 26, color = colore, weight = peso, modifier = m, loMax = 1,
                        overflow = TextOverflow.Ellipsis)
                }
            }
        }

        // ── Colonna destra: risultati ───────────────────────────
        Column(
            modifier = Modifier.weight(1f).padding(start = 30.tv),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The hint appears only when the text is blank and there are no rows. Blank text that
            // still has rows, such as the most-searched rows, lists those rows instead.
            if (testo.isBlank() && righe.isEmpty()) {
                Testo("Scrivi un titolo, o tocca il microfono", size = 26, color = Color(0xFF8C8C8C))
            } else {
                // The message is shown above the results whenever the caller passes one, even when
                // rows follow.
                if (messaggioNessuno != null) {
                    Testo(messaggioNessuno, size = 24, color = Color(0xFF8C8C8C), modifier = Modifier.padding(vertical = 8.tv).testTag("home-nessuno"))
                }
                // The list state comes from ricordaLista keyed by the query text.
                val stat = ricordaLista(testo)
                // The focused row is kept in view only while the zone is RIGHE and rows exist. The
                // row index is given as a lambda, so it is read when SeguiIlFuoco needs it and not
                // fixed at this composition.
                SeguiIlFuoco(stat, stato.zona == Zona.RIGHE, righe.isNotEmpty(), { stato.riga })
                val primoId = righe.firstOrNull()?.id
                // The effect is keyed on the first row's id. A new result set with a different
                // first row restarts it and scrolls back to item 0, while results with the same
                // first id keep the scroll position.
                LaunchedEffect(stat, primoId) {
                    // Nuovi risultati: la lista torna in cima.
                    if (righe.isNotEmpty()) stat.scrollToItem(0)
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize().testTag("home-risultati"),
                    state = stat,
                ) {
                    // Each row becomes one lazy item. A row whose titles are null or empty shows
                    // its title as a centred grey message, keyed "empty_" plus its id, so it never
                    // shares a key with a filled row.
                    righe.forEachIndexed { i, riga ->
                        if (riga.titoli.isNullOrEmpty()) item(key = "empty_${riga.id}") {
                                Box(
                                    Modifier.fillMaxSize().padding(vertical = 60.tv),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Testo(riga.titolo, size = 24, color = Color(0xFF8C8C8C))
                                }
                        } else item(key = "riga_${riga.id}") {
                                // Channels start playback directly, while films and series open
                                // their detail page: both through onRiproduci, with the row and
                                // the column.
                                RigaTitoli(riga, i, riga.titoli, stato, false, etichette = null) { t -> onRiproduci(riga, riga.titoli.indexOf(t)) }
                        }
                    }
                }
            }
        }
    }
}

// Apre la diretta di una riga in diretta. Una sola variante → player dritto; più varianti
// → foglio di scelta.
internal fun apriDiretta(
    applicazione: Applicazione,
    sceltaDiretta: MutableState<Diretta.Scelta?>,
    filtriCategorie: MutableState<Set<String>?>,
    categorieSezione: MutableState<List<Categoria>?>,
    riga: RigheHome.Riga,
    indice: Int,
) {
    // Oltre l'ultima card = guida completa.
    val scelta = riga.dirette.getOrNull(indice)
        ?: run {
            // Index 3 on a row with three live entries is such a card. It logs the action and
            // moves to the LIVE page without adding a back entry for that flag.
            applicazione.azione("home", "guida completa")
            applicazione.navigazione.vai(Pagina.LIVE, false)
            // This return leaves apriDiretta, so below this point scelta is never null.
            return
        }
    when {
        // With two or more variants, the entry is stored in sceltaDiretta for the chooser.
        // Otherwise apriVariante gets index 0, which opens the single variant, or does nothing
        // when there are no variants because getOrNull(0) is null.
        scelta.varianti.size > 1 -> {
            applicazione.azione("home", "guardalo su")
            sceltaDiretta.value = scelta
        }
        else -> apriVariante(applicazione, filtriCategorie, categorieSezione, scelta, 0)
    }
}

// Apre la variante scelta di una diretta, con la prima sua categoria che è fra i filtri
// e fra le categorie della sezione.
internal fun apriVariante(
    applicazione: Applicazione,
    filtriCategorie: MutableState<Set<String>?>,
    categorieSezione: MutableState<List<Categoria>?>,
    scelta: Diretta.Scelta,
    indice: Int,
) {
    // An index outside the variants does nothing.
    val variante = scelta.varianti.getOrNull(indice) ?: return
    // A null filter set counts as empty, so no category matches and the channel opens with a null
    // category.
    val filtri = filtriCategorie.value ?: emptySet()
    // The check is false for every id while the section categories are still null.
    val inSezione = { cat: String -> categorieSezione.value?.any { it.id == cat } == true }
    // The first category of the variant that is both in the filters and in the section wins. For
    // example, categories [a, b] with filters {b}, and b in the section, give b.
    val categoria = variante.categorie.firstOrNull { it in filtri && inSezione(it) }
    // The variant's own name comes first, then the entry's name. The same name fills both name
    // slots of Canale.
    val nome = variante.nome ?: scelta.voce.nome
    applicazione.apriCanaleDiretto(
        Canale(variante.id, nome, scelta.voce.icona, null, categoria, nome),
    )
}

// Apre un genere di una riga-generi in pagina; la funzione delle categorie segue il
// tipo del genere (serie o film).
internal fun apriGenere(
    applicazione: Applicazione,
    stato: HomeStato,
    categorieSerie: MutableState<((String) -> Boolean)?>,
    categorieFilm: MutableState<((String) -> Boolean)?>,
    riga: RigheHome.Riga,
    indice: Int,
) {
    // TMDB genre rows map the index through SfogliaGeneri.cerchio, and other rows index
    // riga.generi directly. Both give a (tipo, categoria) pair or null.
    val voce = if (riga.generiTmdb) SfogliaGeneri.cerchio(riga, indice)
        else riga.generi.getOrNull(indice)
    // An index that yields no pair returns. The filter below lets every category through while the
    // state for that type is null, because null?.invoke gives null and null != false is true.
    val (tipo, categoria) = voce ?: return
    val scheda = stato.scheda
    // The filter is read at each call, so it sees the states' later values.
    SfogliaGeneri.apriPagina(
        applicazione, tipo, categoria, riga.generiTmdb, scheda,
        { c -> (if (tipo == "series") categorieSerie.value else categorieFilm.value)?.invoke(c) != false },
        riga.generi, null,
    )
}

// Apre una squadra della riga: con apriSquadra impostato dall'host delega a lui,
// altrimenti la segna per il foglio in pagina. La voce "Tutte le squadre" in fondo
// apre la pagina Campionati.
internal fun apriSquadra(
    applicazione: Applicazione,
    tv: Boolean,
    fondale: MutableState<Fondale?>,
    sceltaSquadra: MutableState<Squadre.Squadra?>,
    riga: RigheHome.Riga,
    indice: Int,
) {
    // When the row carries the all-teams entry, that entry sits one past the last team. With 8
    // teams, index 8 opens the Campionati page.
    if (riga.tutteLeSquadre && indice == riga.squadre.size) {
        applicazione.azione("home", "tutte le squadre")
        PaginaCampionati.apri(applicazione)
        return
    }
    // Any other index outside the teams does nothing.
    val squadra = riga.squadre.getOrNull(indice) ?: return
    applicazione.azione("home", "squadra ${squadra.id}")
    // The host callback is read once, so the backdrop check and the dispatch below see the same
    // value.
    val host = applicazione.apriSquadra
    // Fondale della squadra solo fuori dalla TV.
    if (!tv && host != null) fondale.value = Fondale.Squadra(squadra)
    // Without a host callback, the team is stored in sceltaSquadra for the in-page sheet and the
    // backdrop is not touched.
    if (host != null) host.invoke(squadra) else sceltaSquadra.value = squadra
}

// "Visualizza tutto" di una riga: un genere di categoria film/serie apre la sua pagina
// ordinata; il resto apre l'elenco completo con le categorie della sezione.
internal fun apriTutto(
    applicazione: Applicazione,
    soloSezione: Boolean,
    serie: Boolean,
    stato: HomeStato,
    voci: List<String>,
    filtro: String?,
    listaCategorieSerie: MutableState<List<Categoria>?>,
    listaCategorieFilm: MutableState<List<Categoria>?>,
    infoTitoli: SnapshotStateMap<String, List<Titolo>>,
    categorieSerie: MutableState<((String) -> Boolean)?>,
    categorieFilm: MutableState<((String) -> Boolean)?>,
    nomiCanali: Map<String, String>,
    riga: RigheHome.Riga,
) {
    applicazione.azione("home", "visualizza tutto ${riga.id}")
    val genere = riga.genere
    // Only a GENERE row whose genre has tipo "categoria" can go to the sorted page. The section is
    // taken from the server category, or else from the row, and is kept only when it is "film" or
    // "serie"; any other value gives null.
    val sez = if (riga.tipo == RigheHome.Tipo.GENERE && genere?.tipo == "categoria") {
        riga.categoriaServer?.sez?.takeIf { it == "film" || it == "serie" }
            ?: riga.sezione?.takeIf { it == "film" || it == "serie" }
    } else {
        null
    }
    if (sez != null) {
        // genere is non-null here, because sez can only be non-null when genere?.tipo matched
        // "categoria".
        Ordine.apri(applicazione, sez, genere!!.id, riga.titolo)
        return
    }
    // Each category is tagged with its server type. On a section page only that section's list is
    // used; on the home, films come first and then series.
    val categorie: List<Pair<String, Categoria>> = if (soloSezione) {
        if (serie) listaCategorieSerie.value.orEmpty().map { "series" to it }
        else listaCategorieFilm.value.orEmpty().map { "movies" to it }
    } else {
        listaCategorieFilm.value.orEmpty().map { "movies" to it } +
            listaCategorieSerie.value.orEmpty().map { "series" to it }
    }
    val titoli = titoliDi(infoTitoli, riga).orEmpty()
    val scheda = stato.scheda
    // Only a row section of "series" picks the series filter. Any other value, including null,
    // picks the film filter.
    val funzione = if (riga.sezione == "series") categorieSerie.value else categorieFilm.value
    // perSezione lets the full list choose a filter per section, reading the state when it is
    // called.
    val perSezione = { sezione: String -> if (sezione == "series") categorieSerie.value else categorieFilm.value }
    var intera: List<Titolo>? = null
    // Only row types known to RigheIntere get a full local list, and only once both category lists
    // are loaded. In every other case intera stays null and daRiga receives null.
    if (RigheIntere.idDi(riga.tipo) != null) {
        val film = listaCategorieFilm.value
        val serieCat = listaCategorieSerie.value
        if (film != null && serieCat != null) {
            val classifiche = applicazione.vetrine.classifiche
            // Posizioni in RigheHome.Tipo: 5 recenti, 6 stagioni, 7 preferenze locali.
            when (riga.tipo.ordinal) {
                // Recent additions on a section page use that section's ranking only. On the home,
                // films and series are interleaved by RigheHome.alterna.
                5 -> intera = if (soloSezione) {
                    val classifica = if (serie) classifiche?.recentiSerie else classifiche?.recentiFilm
                    rigaInteraLocaleTutte(serieCat, film, nomiCanali, categorieSerie, categorieFilm,
                        classifica, serie)
                } else {
                    RigheHome.alterna(
                        rigaInteraLocaleTutte(serieCat, film, nomiCanali, categorieSerie, categorieFilm,
                            classifiche?.recentiFilm, false),
                        rigaInteraLocaleTutte(serieCat, film, nomiCanali, categorieSerie, categorieFilm,
                            classifiche?.recentiSerie, true),
                    )
                }
                // New seasons are always built as series, whatever the page.
                6 -> intera = rigaInteraLocaleTutte(serieCat, film, nomiCanali, categorieSerie, categorieFilm,
                    classifiche?.stagioni, true)
                // Local favourites follow the same section rule as the recent additions.
                7 -> intera = if (soloSezione) {
                    rigaInteraLocalePref(categorieSerie, categorieFilm, applicazione, serie)
                } else {
                    RigheHome.alterna(
                        rigaInteraLocalePref(categorieSerie, categorieFilm, applicazione, false),
                        rigaInteraLocalePref(categorieSerie, categorieFilm, applicazione, true),
                    )
                }
            }
        }
    }
    // daRiga gets the row, its loaded titles, the current tab, both filter choices, the category
    // pairs, the filter string and the full list, if any, and apri opens the result.
    apri(applicazione, daRiga(riga, titoli, scheda, funzione, voci, categorie, perSezione, filtro, intera))
}

// La riga intera di una classifica (recenti, stagioni): ogni voce con una categoria della sezione
// ammessa dal profilo, senza il limite della home.
private fun rigaInteraLocaleTutte(
    serieCat: List<Categoria>, film: List<Categoria>, nomi: Map<String, String>,
    categorieSerie: MutableState<((String) -> Boolean)?>, categorieFilm: MutableState<((String) -> Boolean)?>,
    classifica: Vetrine.Classifica?, serie: Boolean,
): List<Titolo> {
    // The allowed ids come from the section's category list, films or series.
    val ammesse = (if (serie) serieCat else film).map { it.id }.toSet()
    // The cap is Int.MAX_VALUE, where the home shelves in Moderno use 10 or 50. A null profile
    // filter admits every category. Each pick becomes a Titolo built from its variant id and
    // extension, the entry's name, icon, year and cinema flag, and the chosen category.
    return Xui.scegli(classifica?.voci.orEmpty(), ammesse, Int.MAX_VALUE,
        ammesso = (if (serie) categorieSerie else categorieFilm).value ?: { true }).map { s ->
        Titolo(s.variante.id, s.voce.nome, s.voce.icona, s.categoria, s.variante.ext, serie, anno = s.voce.anno, cinema = s.voce.cinema)
    }
}

// La riga intera dei preferiti della lista, con le sole categorie ammesse dal profilo.
private fun rigaInteraLocalePref(
    categorieSerie: MutableState<((String) -> Boolean)?>, categorieFilm: MutableState<((String) -> Boolean)?>,
    applicazione: Applicazione, serie: Boolean,
): List<Titolo> {
    // A null profile filter admits everything.
    val ammesso = (if (serie) categorieSerie else categorieFilm).value ?: { true }
    // A missing category id is tested as the empty string, so the favourite stays only if the
    // filter admits "".
    return applicazione.preferitiVod(serie).filter { ammesso(it.categoryId.orEmpty()) }
}

// Tocco su una card: pillola → il suo player; top10 Live e Canali TV → il canale in
// diretta; il resto → la scheda del titolo.
internal fun apriTitolo(
    applicazione: Applicazione,
    pillole: List<CercaPillole.Pillola>,
    conteggiVoci: HashMap<String, String>,
    ricercaVoci: List<PiuCercati.Scelta>,
    nomiCanali: HashMap<String, String>,
    stato: HomeStato,
    sceltaScheda: MutableState<Triple<String, Int?, Titolo>?>,
    tv: Boolean,
    schedaSopra: SchedaSopraStato,
    pagina: Pagina,
    fotoRiga: ImmaginiRigo,
    fotoSchedaSopra: SchedaSopraAnimazione,
    infoTitoli: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    sceltaSquadra: MutableState<Squadre.Squadra?>,
    riga: RigheHome.Riga,
    titolo: Titolo,
) {
    // Pillola: il tocco apre subito il suo player.
    if (CercaModerno.apriPillola(applicazione, riga.id, titolo, pillole)) return
    // Conta la scelta fra le voci di ricerca.
    CercaModerno.contaScelta(applicazione, riga.id, titolo, conteggiVoci)
    // Looks up the search entry for this card. For the live entry of the top10 Live row, the
    // channel opens under the server result's name, not the card's title.
    CercaModerno.voce(ricercaVoci, titolo, riga.id)
        // Solo la voce live di top10 Live apre il canale.
        ?.takeIf { riga.id == "cerca-piu-live" && it.sez == "live" }
        ?.let { v ->
            // Player diretto col nome della voce e la categoria del titolo.
            val nome = v.risultato.nome
            applicazione.apriCanaleDiretto(
                Canale(titolo.id, nome, titolo.locandina, null, titolo.categoryId, nome),
            )
            return
        }
    // Canali TV: la card è un canale in diretta → il player del suo canale.
    if (riga.id == "cerca-canali") {
        // The channel name recorded by daServer for this id wins over the card's own title.
        val nome = nomiCanali[titolo.id] ?: titolo.nome
        applicazione.apriCanaleDiretto(
            Canale(titolo.id, nome, titolo.locandina, null, titolo.categoryId, nome),
        )
        return
    }
    // Il resto: si segna la scelta e si apre la scheda del titolo.
    applicazione.azione("home", "apri ${riga.id}")
    // The row id, the focused column and the title are stored in sceltaScheda before any sheet
    // opens.
    sceltaScheda.value = Triple(riga.id, stato.colonna(), titolo)
    // Which sheet opens, overlay or normal, is decided by apriSchedaSopra.
    apriSchedaSopra(tv, stato, applicazione, schedaSopra, pagina, fotoRiga, fotoSchedaSopra,
        infoTitoli, sceltaSquadra, titolo)
}

// Scheda sopra la pagina, passando da conPinXxxTitolo; in TV o cercando si apre la
// scheda normale.
internal fun apriSchedaSopra(
    tv: Boolean,
    stato: HomeStato,
    applicazione: Applicazione,
    schedaSopra: SchedaSopraStato,
    pagina: Pagina,
    fotoRiga: ImmaginiRigo,
    fotoSchedaSopra: SchedaSopraAnimazione,
    infoTitoli: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    sceltaSquadra: MutableState<Squadre.Squadra?>,
    titolo: Titolo,
) {
    // The overlay sheet is used only on phone and outside the Cerca tab. On TV or in Cerca, the
    // normal detail sheet opens at the end.
    if (!tv && stato.scheda != HomeStato.Scheda.CERCA) {
        // If an overlay is already open on this page, a second tap does nothing.
        if (schedaSopra.aperta(pagina)) return
        // The overlay opens only inside the callback of conPinXxxTitolo, so it opens only if that
        // call runs the block.
        applicazione.conPinXxxTitolo(titolo) {
            // The hero image is frozen so the sheet opens on the same picture.
            val id = (if (titolo.serie) "s" else "f") + titolo.id
            fotoRiga.congela(id, fotoRiga.calcola(id, applicazione.schedeModerno.inMemoria(titolo)?.bd, info(infoTitoli, titolo)?.backdrop, false), titolo.locandina)
            // schedaAperta is set before the overlay opens, together with the voice matching the
            // current tab.
            applicazione.schedaAperta = RichiestaVod(titolo)
            schedaSopra.apri(pagina, voceScelta(stato.scheda), titolo)
        }
        return
    }
    applicazione.apriScheda(titolo)
}

// Play di una copia (o dell'originale, se la versione è la sua). Film: si riprende dalla
// cronologia. Serie: l'episodio scelto dal motore delle pillole, o la scheda se non ce n'è.
internal fun avviaCopia(
    applicazione: Applicazione,
    infoTitoli: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    pillole: List<CercaPillole.Pillola>,
    conteggiVoci: HashMap<String, String>,
    ricercaVoci: List<PiuCercati.Scelta>,
    nomiCanali: HashMap<String, String>,
    stato: HomeStato,
    sceltaScheda: MutableState<Triple<String, Int?, Titolo>?>,
    tv: Boolean,
    schedaSopra: SchedaSopraStato,
    pagina: Pagina,
    fotoRiga: ImmaginiRigo,
    fotoSchedaSopra: SchedaSopraAnimazione,
    sceltaSquadra: MutableState<Squadre.Squadra?>,
    riga: RigheHome.Riga,
    base: Titolo,
    versione: Versione?,
) {
    // A version with a different id gives the copy through conVersione. A null version, or one
    // with the base's id, keeps the base title.
    val titolo = if (versione != null && versione.id != base.id) base.conVersione(versione) else base
    if (!base.serie) {
        val id = riga.id
        applicazione.azione("home", "guarda $id ${titolo.id}")
        // Riprende solo oltre i 5 s e se non si è già agli ultimi 180 s o al 95%.
        val prog = applicazione.ripresaDi(base)
        // Time and duration are treated as seconds and multiplied by 1000 below. With a duration
        // of 3600, a time of 3000 resumes at 3,000,000 ms, while 3500 falls in the last 180 s and
        // gives 0. With 10000, the 95% mark (9500) stops resuming before the 180 s limit does. A
        // time of 5 or less gives 0, and a duration of 0 or less resumes at any time over 5.
        val ms = (prog?.resumeTime?.takeIf { t ->
            t > 5 && (prog.duration <= 0 || (t < prog.duration - 180 && !(t >= prog.duration * 0.95)))
        } ?: 0L) * 1000
        applicazione.apriPlayer(RichiestaVod(titolo, daMs = ms))
        return
    }
    // Nessun episodio → la scheda della serie.
    val pillola = pillolaSerie(applicazione, infoTitoli, base)
    val episodio = pillola.episodio
    // With no episode, the card falls back to apriTitolo with the base title. That goes through
    // the pill and channel checks first, then opens the series sheet.
    if (episodio == null) {
        apriTitolo(applicazione, pillole, conteggiVoci, ricercaVoci, nomiCanali,
            stato, sceltaScheda, tv, schedaSopra, pagina, fotoRiga, fotoSchedaSopra,
            infoTitoli, sceltaSquadra, riga, base)
        return
    }
    // The same id means no copy was chosen.
    if (titolo.id == base.id) {
        // Originale: il player parte subito con le stagioni già note.
        applicazione.azione("home", "guarda ${riga.id} ${episodio.id}")
        // Seasons not yet cached are passed as an empty map.
        val stagioni = info(infoTitoli, base)?.stagioni ?: emptyMap()
        applicazione.apriPlayer(RichiestaVod(base, episodio, stagioni, pillola.daMs, base.nome))
        return
    }
    // Copia: il player parte da una coroutine dello scope dell'applicazione.
    applicazione.scope.launch {
        // Lo stesso episodio (stessa stagione e numero) si cerca nella scheda della copia.
        avviaCopia(applicazione, titolo, episodio, riga, pillola, base, infoTitoli)
    }
}

// Le righe di canali, dirette, generi, squadre, cerca-piu e pillole non mostrano pillole.
internal fun conPillole(riga: RigheHome.Riga): Boolean {
    // The checks go from specific ids to row types. Any row not excluded, such as CATEGORIA and
    // GENERE rows, shows pills.
    if (riga.id == "cerca-canali") return false
    if (PiuCercati.eRiga(riga.id) || riga.id == "cerca-pillole") return false
    val tipo = riga.tipo
    return tipo != RigheHome.Tipo.IN_TV && tipo != RigheHome.Tipo.DIRETTA &&
        tipo != RigheHome.Tipo.GENERI && tipo != RigheHome.Tipo.SQUADRE
}

// Titoli di una sezione dai risultati del server; segna i nomi dei canali live e le
// chiavi dei risultati per "sezione:variante".
internal fun daServer(
    risultati: Map<String, List<CercaServer.Risultato>>,
    conteggi: Map<String, String>,
    filtroAttivo: MutableState<Boolean>,
    nomiCanali: HashMap<String, String>,
    chiavi: HashMap<String, String>,
    sezione: String,
    serie: Boolean,
    visti: Set<String>,
    funzione: (String) -> Boolean,
): ArrayList<Titolo> {
    // scegli gets the section's results (empty when the section is missing), the set visti and the
    // counts. The category test admits everything while filtroAttivo is false and defers to
    // funzione when it is true.
    val scelte = CercaServer.scegli(risultati[sezione] ?: emptyList(), visti, conteggi) { cat: String ->
        !filtroAttivo.value || funzione(cat)
    }
    val titoli = ArrayList<Titolo>(scelte.size)
    for (scelta in scelte) {
        // Only live results record a channel name, which apriTitolo later uses for the Canali
        // card.
        if (sezione == "live") {
            nomiCanali[scelta.variante.id] = scelta.risultato.nome
        }
        // Keys take the form "sezione:variantId", for example "film:123" mapped to the result's
        // chiave. A later result with the same variant overwrites the earlier one.
        chiavi["$sezione:${scelta.variante.id}"] = scelta.risultato.chiave
        titoli.add(CercaServer.titolo(scelta, serie))
    }
    return titoli
}

// Le righe della scheda Cerca, come nella pagina di ricerca: per la risposta del server i canali, i film,
// le serie e i programmi "In TV"; senza risposta i più cercati.
internal fun righeCerca(
    risposta: CercaModerno.Risposta?,
    programmi: List<CercaGuida.Programma>,
    piuScelte: List<PiuCercati.Scelta>,
    catLive: Set<String>?,
    catFilm: List<Categoria>?,
    catSerie: List<Categoria>?,
    nomi: Map<String, String>,
    nomiCanali: HashMap<String, String>,
    chiavi: HashMap<String, String>,
): ArrayList<RigheHome.Riga> {
    val righe = ArrayList<RigheHome.Riga>()
    // Without a server response, the rows are the most-searched rows from CercaModerno.righe.
    if (risposta == null) return righe.apply { addAll(CercaModerno.righe(piuScelte)) }
    // tutte is a new state set to false, so daServer's category test always passes and the { true
    // } filter is never consulted.
    val tutte = mutableStateOf(false)
    // The sections run in a fixed order (live, film, serie). Each is paired with its allowed
    // category ids, which are empty while not loaded.
    for ((sez, visti) in listOf("live" to catLive.orEmpty(), "film" to catFilm.orEmpty().map { it.id }.toSet(),
        "serie" to catSerie.orEmpty().map { it.id }.toSet())) {
        // nomi is passed as daServer's counts, and only the serie section builds series titles.
        val titoli = daServer(risposta.sezioni, nomi, tutte, nomiCanali, chiavi, sez, sez == "serie", visti) { true }
        // The row id is the key whose value in SEZIONE_DELLA_RIGA equals the section. first throws
        // NoSuchElementException if no key has it.
        val id = CercaModerno.SEZIONE_DELLA_RIGA.entries.first { it.value == sez }.key
        val nome = when (sez) { "live" -> "Canali"; "film" -> "Film"; else -> "Serie TV" }
        // A section with no titles adds no row, so the list can end up empty even with a response.
        if (titoli.isNotEmpty()) righe.add(RigheHome.Riga(id, RigheHome.Tipo.CATEGORIA, nome, titoli))
    }
    // The In TV row comes last. It is added only when the guide picks at least one programme
    // against the live category ids.
    CercaGuida.scegli(programmi, catLive.orEmpty()) { true }.takeIf { it.isNotEmpty() }
        ?.let { righe.add(RigheHome.Riga("cerca-in-tv", RigheHome.Tipo.IN_TV, "In TV", emptyList(), programmi = it)) }
    return righe
}

/**
 * Cached info is keyed by "s" for series or "f" for films plus the id, so a film and a series with
 * the same id do not collide.
 */
internal fun info(
    infoTitoli: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    titolo: Titolo,
): Applicazione.InfoTitolo? = infoTitoli[(if (titolo.serie) "s" else "f") + titolo.id]

// Episodio da cui ripartire per una serie: ripresa o ultimo episodio visto.
internal fun pillolaSerie(
    applicazione: Applicazione,
    infoTitoli: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    serie: Titolo,
): PillolaSerie.Pillola =
    Vod.scegli(
        info(infoTitoli, serie)?.stagioni ?: emptyMap(),
        applicazione.ripresaDi(serie) ?: applicazione.ultimoEpisodioSerie(serie),
        applicazione.noCronologia(),
    )

// Letture degli stati Compose di Moderno.
internal fun leggiStringaA(
    stato: MutableState<String?>
): String? = stato.value

// Legge lo stato solo per osservarne i cambi.
internal fun leggiIntero(
    stato: MutableIntState
) {
    // The value is discarded. The read alone subscribes the calling composition or snapshot
    // observer to changes of the state.
    stato.intValue
}

internal fun leggiListaA(
    stato: MutableState<List<Categoria>?>
): List<Categoria>? = stato.value

internal fun leggiListaB(
    stato: MutableState<List<Categoria>?>
): List<Categoria>? = stato.value

internal fun leggiFunzioneA(
    stato: MutableState<((String) -> Boolean)?>
): ((String) -> Boolean)? = stato.value

internal fun leggiFunzioneB(
    stato: MutableState<((String) -> Boolean)?>
): ((String) -> Boolean)? = stato.value

internal fun leggiGeneri(
    stato: MutableState<GeneriTmdb.Righe?>
): GeneriTmdb.Righe? = stato.value

internal fun leggiBooleano(
    stato: MutableState<Boolean>
): Boolean = stato.value

internal fun leggiStringaB(
    stato: MutableState<String?>
): String? = stato.value

internal fun leggiMappa(
    stato: MutableState<Map<String, Set<String>>?>
): Map<String, Set<String>>? = stato.value

internal fun leggiListaC(
    stato: MutableState<List<*>?>
): List<*>? = stato.value

// Una voce del menu laterale o della capsula: le schede della home restano sulla pagina, le altre
// voci aprono la loro pagina.
internal fun apriVoce(
    voce: HomeStato.Voce,
    paginaDiSezione: Boolean,
    app: Applicazione,
    stato: HomeStato,
    touch: Boolean,
    scrivendo: MutableState<Boolean>,
) {
    // The logged action uses the enum name in lower case, for example "voce film".
    app.azione("home", "voce ${voce.name.lowercase()}")
    val nav = app.navigazione
    when (voce) {
        HomeStato.Voce.PROFILO -> nav.vai(Pagina.PROFILI, false)
        HomeStato.Voce.HOME, HomeStato.Voce.CERCA -> {
            val scheda = if (voce == HomeStato.Voce.CERCA) HomeStato.Scheda.CERCA else HomeStato.Scheda.HOME
            // Al tocco la ricerca apre subito la tastiera di sistema.
            scrivendo.value = touch && scheda == HomeStato.Scheda.CERCA
            // On a Film or Serie page, the tab is set on app.home and the app goes to the
            // dashboard. On the home itself, stato switches tab in place.
            if (paginaDiSezione) {
                app.home.apri(scheda)
                nav.vai(Pagina.DASHBOARD, false)
            } else stato.apri(scheda)
        }
        HomeStato.Voce.DIRETTE -> nav.vai(Pagina.LIVE, false)
        HomeStato.Voce.FILM -> nav.vai(Pagina.FILM, false)
        HomeStato.Voce.SERIE -> nav.vai(Pagina.SERIE, false)
        HomeStato.Voce.PREFERITI -> {
            // Favourites mark "preferiti" as the awaited row and open the HOME tab on app.home.
            // Only a section page also moves to the dashboard.
            app.home.rigaAttesa = "preferiti"
            app.home.apri(HomeStato.Scheda.HOME)
            if (paginaDiSezione) nav.vai(Pagina.DASHBOARD, false)
        }
        HomeStato.Voce.ARCHIVIO -> nav.vai(Pagina.ARCHIVIO, false)
        HomeStato.Voce.XXX -> nav.vai(MenuLaterale.PAGINA_XXX, false)
        HomeStato.Voce.SCARICATI -> nav.vai(MenuLaterale.PAGINA_SCARICATI, false)
        HomeStato.Voce.PRIVACY -> {
            // A new SceltaPrivacy is built on each press with the app scope. Its non-null messages
            // are shown through suAvviso.
            val privacy = SceltaPrivacy(app, app.scope, "home")
            privacy.suMessaggio = { messaggio -> messaggio?.let { suAvviso(it) } }
            privacy.commuta()
        }
    }
}

// "Guardalo su": la variante scelta nel pannello; il pannello si chiude e la variante si apre.
internal fun guardaSu(
    scelta: Diretta.Scelta,
    indice: Int,
    scegliSu: MutableState<Diretta.Scelta?>,
    applicazione: Applicazione,
    filtriCategorie: MutableState<Set<String>?>,
    categorieSezione: MutableState<List<Categoria>?>,
) {
    // The chooser is cleared first, so the panel closes even when the index is out of range and
    // nothing opens.
    scegliSu.value = null
    apriVariante(applicazione, filtriCategorie, categorieSezione, scelta, indice)
}

// La definizione scelta per una tessera: la finestra si chiude e parte la copia di quella versione.
internal fun scegliQualita(
    indice: Int,
    qualitaDaScegliere: MutableState<SceltaQualitaTessera?>,
    applicazione: Applicazione,
    infoTitoli: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    pillole: List<CercaPillole.Pillola>,
    conteggiVoci: HashMap<String, String>,
    ricercaVoci: List<PiuCercati.Scelta>,
    nomiCanali: HashMap<String, String>,
    stato: HomeStato,
    sceltaScheda: MutableState<Triple<String, Int?, Titolo>?>,
    tv: Boolean,
    schedaSopra: SchedaSopraStato,
    pagina: Pagina,
    fotoRiga: ImmaginiRigo,
    fotoSchedaSopra: SchedaSopraAnimazione,
    sceltaSquadra: MutableState<Squadre.Squadra?>,
) {
    // Nothing pending means nothing to do.
    val tessera = qualitaDaScegliere.value ?: return
    // The pending tile is cleared before playback, so the dialog closes whichever branch
    // avviaCopia then takes.
    qualitaDaScegliere.value = null
    applicazione.azione("home", "qualita $indice ${tessera.riga.id}")
    // An index with no matching choice passes a null version, which plays the base title.
    avviaCopia(applicazione, infoTitoli, pillole, conteggiVoci, ricercaVoci, nomiCanali, stato,
        sceltaScheda, tv, schedaSopra, pagina, fotoRiga, fotoSchedaSopra, sceltaSquadra,
        tessera.riga, tessera.titolo, tessera.scelte.getOrNull(indice)?.versione)
}

/** Il fondale della TV: l'immagine del titolo sotto il cursore, dietro al contenuto. */
@Composable
internal fun FondaleTv(
    app: Applicazione,
    fondale: Fondale?,
    infoTitoli: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    schedeVersione: Int,
) {
    // A band of fixed height 713. A Vod channel draws FondaleCanale, any other Vod title draws the
    // persistent hero image, and null or other kinds leave the band empty.
    Box(Modifier.fillMaxWidth().height(713.tv).testTag("home-fondale")) {
        when (fondale) {
            is Fondale.Vod -> if (fondale.canale) FondaleCanale(fondale.titolo)
                // schedeVersione is read so a card arriving later redraws the backdrop.
                else ImmagineHeroPersistente(fondale.titolo, app.schedeModerno.inMemoria(fondale.titolo).takeIf { schedeVersione >= 0 },
                    info(infoTitoli, fondale.titolo))
            else -> {}
        }
    }
}

/**
 * Le righe della home: in testa il titolo a fuoco (TV) o il carosello dei popolari (telefono),
 * poi una voce per riga, caricata quando compare.
 */
@Composable
internal fun ContenutoHome(
    app: Applicazione,
    stato: HomeStato,
    touch: Boolean,
    righe: List<RigheHome.Riga>,
    caricate: SnapshotStateMap<String, List<Titolo>>,
    versioneCaricate: SnapshotStateMap<String, String>,
    fallite: SnapshotStateMap<String, Boolean>,
    pronte: Boolean,
    apriTitolo: (RigheHome.Riga, Titolo) -> Unit,
    ammessoFilm: (String) -> Boolean,
    ammessoSerie: (String) -> Boolean,
    fondale: Fondale?,
    apriDiretta: (RigheHome.Riga, Int) -> Unit,
    apriGenere: (RigheHome.Riga, Int) -> Unit,
    apriTutto: (RigheHome.Riga) -> Unit,
    apriSquadra: (RigheHome.Riga, Int) -> Unit,
    permessi: List<String>,
    nomiCategorie: Map<String, String>,
    bdGeneri: SnapshotStateMap<String, String?>,
    chiediBd: (String, String) -> Unit,
    paginaDiSezione: Boolean,
    schedeVersione: Int,
    idTop: Pair<Set<String>, Set<String>>,
    ids4k: Set<String>,
    idCinema: Set<String>,
    carosello: List<CaroselloStato.Tessera>,
    nomeGenereCarosello: (String) -> String?,
    pulsanteAttivo: Int?,
    infoTitoli: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    schedaAperta: Titolo?,
) {
    // The list state is keyed by the tab, so each tab keeps its own scroll.
    val lista = ricordaLista("home-${stato.scheda}")
    // Sulla TV la lista tiene in vista la riga a fuoco; la testa è l'elemento 0.
    if (!touch) SeguiIlFuoco(lista, stato.zona == HomeStato.Zona.RIGHE, righe.isNotEmpty(), { stato.riga + 1 })
    // A synthetic "carosello" row wraps the carousel titles and is rebuilt only when the carousel
    // changes. This lets carousel taps go through apriTitolo like taps on any other row.
    val rigaCarosello = remember(carosello) { RigheHome.Riga("carosello", RigheHome.Tipo.CATEGORIA, "", carosello.map { it.titolo }) }
    Box(Modifier.fillMaxSize().testTag("home-contenuto")) {
        // Sotto una scheda aperta il fondale resta quello del titolo aperto.
        if (!touch) FondaleTv(app, schedaAperta?.let { Fondale.Vod(it, RigheHome.Tipo.CATEGORIA, false) } ?: fondale, infoTitoli, schedeVersione)
        LazyColumn(Modifier.fillMaxSize(), state = lista) {
            // The head item on phone is the carousel, or a spacer as tall as the bar. On TV it is
            // the hero of the focused title when a non-channel Vod is under the cursor and focus
            // is not on the buttons. Otherwise it is the carousel hero, which needs the labels, or
            // a spacer of 300.
            item(key = "testa") {
                val vod = fondale as? Fondale.Vod
                if (touch) {
                    if (carosello.isNotEmpty()) CaroselloPopolari(carosello, nomeGenereCarosello, {}) { t -> apriTitolo(rigaCarosello, t.titolo) }
                    else Spacer(Modifier.height(LocalSpazioBarra.current))
                } else if (vod != null && !vod.canale && stato.zona != HomeStato.Zona.PULSANTI) {
                    HeroModerno(vod.titolo, app.schedeModerno.inMemoria(vod.titolo), info(infoTitoli, vod.titolo),
                        app.vetrine.classifiche?.etichette?.di(vod.titolo.id, vod.titolo.serie)?.let { it.first to it.second?.toString() })
                } else {
                    val etichette = app.vetrine.classifiche?.etichette
                    if (carosello.isNotEmpty() && etichette != null) {
                        // schedeVersione is read so the hero redraws when a card arrives.
                        if (schedeVersione >= 0) HeroCarosello(carosello.map { it.titolo }, pulsanteAttivo ?: 0, app.schedeModerno, { info(infoTitoli, it) }, etichette)
                    } else Spacer(Modifier.height(300.tv))
                }
            }
            // Rows are keyed by id, so their item state follows the row when the list changes. The
            // callbacks get a row index and look the row up in righe.
            itemsIndexed(righe, key = { _, r -> r.id }) { i, riga ->
                VoceRigaHome(
                    i, riga, app, caricate, versioneCaricate, fallite, permessi, nomiCategorie, bdGeneri,
                    ammessoSerie, ammessoFilm, stato, touch,
                    { r, c -> apriDiretta(righe[r], c) },
                    { r, c -> apriSquadra(righe[r], c) },
                    chiediBd,
                    { r, c -> apriGenere(righe[r], c) },
                    { r -> titoliDi(caricate, r) },
                    paginaDiSezione,
                    apriTutto,
                    idTop, ids4k, idCinema,
                ) { r, t -> apriTitolo(righe[r], t) }
            }
            // !pronte tells vociHome whether the rows are still being built.
            vociHome(!pronte)
        }
    }
}

/** La pagina moderna nella navigazione: la home con lo stato [home] (home, film o serie). */
@Composable
fun PaginaModernoCon(app: Applicazione, activity: MainActivity, home: HomeStato) {
    // PaginaModernoConContenuto returns a composable function, which is invoked at once with the
    // current LocalTouch.
    PaginaModernoConContenuto(app, activity, LocalTouch.current, home).invoke()
}

/**
 * La pagina moderna: la home, o la sezione Film/Serie, con il menu laterale sulla TV e la capsula
 * sul telefono. Le righe si costruiscono dalle vetrine, dai generi e dalle categorie ammesse dal
 * profilo; il fondale segue il cursore.
 */
@Composable
fun Moderno(app: Applicazione, activity: MainActivity, touch: Boolean, stato: HomeStato) {
    val paginaCorrente = app.navigazione.corrente
    // The Film and Serie tabs make a section page. sez is then "film" or "serie", or "home"
    // otherwise, and it decides which shelves and categories are used below.
    val paginaDiSezione = stato.scheda == HomeStato.Scheda.FILM || stato.scheda == HomeStato.Scheda.SERIE
    val serieSezione = stato.scheda == HomeStato.Scheda.SERIE
    val sez = if (serieSezione) "serie" else if (paginaDiSezione) "film" else "home"
    val profilo = app.filtro().profilo
    val ambito = rememberCoroutineScope()
    // All page state is remembered across recompositions and filled by the effects below. For the
    // category and filter states, null means not loaded yet.
    val righe = remember { mutableStateOf<List<RigheHome.Riga>>(emptyList()) }
    val pronte = remember { mutableStateOf(false) }
    val carosello = remember { mutableStateOf<List<CaroselloStato.Tessera>>(emptyList()) }
    val nomiGeneri = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val caricate = remember { SnapshotStateMap<String, List<Titolo>>() }
    val versioneCaricate = remember { SnapshotStateMap<String, String>() }
    val fallite = remember { SnapshotStateMap<String, Boolean>() }
    val infoCache = remember { SnapshotStateMap<String, Applicazione.InfoTitolo>() }
    val bdGeneri = remember { SnapshotStateMap<String, String?>() }
    // bdInVolo is a plain HashSet, not observed state, shared by the backdrop watcher and the
    // content lambda.
    val bdInVolo = remember { HashSet<String>() }
    val permessi = remember { mutableStateOf<List<String>>(emptyList()) }
    val nomiCategorie = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val fondale = remember { mutableStateOf<Fondale?>(null) }
    // schedeVersione is handed to ModernoSchedeWatcher. Readers above compare it with 0 only to
    // observe it.
    val schedeVersione = remember { mutableIntStateOf(0) }
    val tramaEspansa = remember { mutableStateOf(false) }
    val scegliSu = remember { mutableStateOf<Diretta.Scelta?>(null) }
    val catLive = remember { mutableStateOf<Set<String>?>(null) }
    val ammessoLive = remember { mutableStateOf<List<Categoria>?>(null) }
    val nomiCatLive = remember { mutableStateOf<List<String>?>(null) }
    val catFilm = remember { mutableStateOf<List<Categoria>?>(null) }
    val catSerie = remember { mutableStateOf<List<Categoria>?>(null) }
    val ammessoFilm = remember { mutableStateOf<((String) -> Boolean)?>(null) }
    val ammessoSerie = remember { mutableStateOf<((String) -> Boolean)?>(null) }
    val squadraSegnaposto = remember { mutableStateOf<Squadre.Squadra?>(null) }
    val ritornoScheda = remember { mutableStateOf<Triple<String, Int?, Titolo>?>(null) }
    val scrivendo = remember { mutableStateOf(false) }
    // The query starts from app.homeRicerca. Voice input writes to both, so they stay in step.
    val query = remember { mutableStateOf(app.homeRicerca) }
    // La ricerca a voce della scheda Cerca: il testo detto diventa la ricerca.
    val ascolta = ricordaAscolto(app, "home") { q -> query.value = q; app.homeRicerca = q }
    // La scheda Cerca: i risultati del server per il testo scritto, altrimenti i più cercati.
    val dalServer = remember { mutableStateOf<CercaModerno.Risposta?>(null) }
    // serverPer holds the text that the response in dalServer belongs to. It is compared with the
    // trimmed query below.
    val serverPer = remember { mutableStateOf("") }
    val serverFallito = remember { mutableStateOf(false) }
    val programmiServer = remember { mutableStateOf<List<CercaGuida.Programma>>(emptyList()) }
    // Each effect restarts when one of its keys changes, which cancels the previous run.
    LaunchedEffect(stato.scheda) { caricaPiuCercati(stato, app) }
    LaunchedEffect(stato.scheda, app.cercaVoceAllIngresso) { ascoltaCercaAllIngresso(stato, app, ascolta) }
    // Keyed on the raw query, each keystroke cancels any search still running and starts a new
    // one, and only on the Cerca tab.
    LaunchedEffect(stato.scheda, query.value) {
        if (stato.scheda == HomeStato.Scheda.CERCA) ricercaModerno(app, query, dalServer, serverPer, serverFallito, programmiServer)
    }
    val menuProfilo = remember { mutableStateOf(false) }
    val voceProfilo = remember { mutableIntStateOf(0) }
    val qualitaDaScegliere = remember { mutableStateOf<SceltaQualitaTessera?>(null) }
    val qualitaFuoco = remember { mutableIntStateOf(0) }
    val immaginiRigo = remember { ImmaginiRigo() }
    val animScheda = remember { SchedaSopraAnimazione(0f) }
    val nomiCanali = remember { HashMap<String, String>() }
    val conteggiVoci = remember { HashMap<String, String>() }
    val tastiSopra = remember { mutableStateOf<((KeyEvent) -> Boolean)?>(null) }
    val ripristinaScheda = remember { mutableStateOf<HomeStato?>(null) }
    // touchFondale is updated on every composition, so the long-running backdrop observer reads
    // the current touch mode without being restarted.
    val touchFondale = remember { mutableStateOf(touch) }.also { it.value = touch }
    // mosseNascita keeps the value of stato.mosse from the first composition only.
    val mosseNascita = remember { stato.mosse }
    val vociMenu = MenuLaterale.vociPer(app)
    // Sul telefono le sezioni stanno nella barra in alto; la pagina di una sezione vi mostra Home.
    val vociBarra = BarraAlta.voci(touch, stato.scheda == HomeStato.Scheda.FILM, serieSezione,
        HomeStato.Voce.ARCHIVIO !in vociMenu, HomeStato.Voce.XXX in vociMenu)

    // Le squadre e i campionati, per la riga delle squadre della home.
    LaunchedEffect(Unit) { aggiornaSquadre(app); app.squadre.assicuraCampionati() }
    // Le righe: si rifanno quando cambiano la scheda, le vetrine, la lista o le squadre.
    LaunchedEffect(stato.scheda, app.vetrine.classifiche, app.datiListaStato, app.squadre.elenco, app.squadre.campionati) {
        // The raw category lists per type come first. The profile filter then narrows them, and
        // for live only the allowed ids are kept.
        val film = app.categorieDi("movies")
        val serie = app.categorieDi("series")
        val filtro = app.filtro()
        catFilm.value = filtro.categorie("movies", film)
        catSerie.value = filtro.categorie("series", serie)
        val live = app.categorieDi("live")
        catLive.value = filtro.categorie("live", live).map { it.id }.toSet()
        // Le categorie della sezione live: la diretta scelta vi trova la categoria del suo canale.
        ammessoLive.value = live
        ammessoFilm.value = filtro.titoli("movies", film)
        ammessoSerie.value = filtro.titoli("series", serie)
        // permessi holds the category ids allowed for this section. It also restarts the backdrop
        // watcher further down.
        val ammesse = Xui.permessi(sez, filtro, film, serie)
        permessi.value = ammesse
        val nomi = (film + serie).associate { it.id to it.nome }
        nomiCategorie.value = nomi
        // A failure loading genres gives null rows, but CancellationException is rethrown so that
        // a restart of this effect still stops it.
        val generi = try { app.generi.righe(sez, ammesse) } catch (e: CancellationException) { throw e } catch (e: Exception) { null }
        nomiGeneri.value = generi?.righe.orEmpty().associate { it.id to it.nome }
        val insieme = ammesse.toSet()
        val classifiche = app.vetrine.classifiche
        // voci drops series on a film page and films on a series page. Otherwise it picks at most
        // massimo entries in allowed categories: 10 by default, 50 for the longer shelves.
        fun voci(classifica: Vetrine.Classifica?, eSerie: Boolean, massimo: Int = 10): List<Titolo> =
            if (if (eSerie) sez == "film" else sez == "serie") emptyList()
            else Xui.scegli(classifica?.voci.orEmpty(), insieme, massimo).map { s ->
                Titolo(s.variante.id, s.voce.nome, s.voce.icona, s.categoria, s.variante.ext, eSerie,
                    anno = s.voce.anno, cinema = s.voce.cinema)
            }
        // Live entries appear on the home only. After aggiorna with the current time and 60_000L,
        // each entry with at least one variant becomes a Scelta starting on its first variant, and
        // entries without variants are dropped.
        val dirette = if (sez != "home") emptyList() else {
            app.diretta.aggiorna(System.currentTimeMillis(), 60_000L)
            app.diretta.risposta?.voci.orEmpty().mapNotNull { v -> v.varianti.firstOrNull()?.let { Diretta.Scelta(v, it, v.varianti) } }
        }
        // continua and preferiti put films before series, and each part is skipped on the other
        // section's page. Teams appear only on the home.
        righe.value = RigheHome.costruisci(
            continua = (if (sez != "serie") app.continuaVod(false) else emptyList()) + (if (sez != "film") app.continuaVod(true) else emptyList()),
            topFilm = voci(classifiche?.film, false),
            topSerie = voci(classifiche?.serie, true),
            aggiunti = RigheHome.alterna(voci(classifiche?.recentiFilm, false, 50), voci(classifiche?.recentiSerie, true, 50)),
            nuoveStagioni = voci(classifiche?.stagioni, true, 50),
            preferiti = (if (sez != "serie") app.preferitiVod(false) else emptyList()) + (if (sez != "film") app.preferitiVod(true) else emptyList()),
            categorieFilm = if (sez == "serie") emptyList() else catFilm.value.orEmpty(),
            categorieSerie = if (sez == "film") emptyList() else catSerie.value.orEmpty(),
            nomi = RigheHome.Nomi(GruppiCategorie.Nomi()),
            diretta = dirette,
            sempreAmati = RigheHome.alterna(voci(classifiche?.sempreAmatiFilm, false, 50), voci(classifiche?.sempreAmatiSerie, true, 50)),
            righe = generi,
            squadre = if (sez == "home") app.squadre.squadre else emptyList(),
            tutteLeSquadre = app.squadre.campionati?.conSquadre == true,
        )
        // A carousel entry becomes a tile only if Xui.titoli yields a title for it, using the
        // entry's own section or the page's.
        carosello.value = generi?.carosello.orEmpty().mapNotNull { v ->
            Xui.titoli(listOf(v), v.sez ?: sez, insieme, nomi).firstOrNull()?.let { CaroselloStato.Tessera(it, v) }
        }
        // pronte turns true after the first build, and nothing here sets it back to false.
        pronte.value = true
    }
    // Le categorie della lista: si ricordano con le adulte (app.sapute), e quelle per adulti
    // accendono la voce XXX del menu.
    val xxxAccese = remember { SnapshotStateMap<String, Boolean>() }
    val adulteCerca = remember { mutableStateOf<Set<String>>(emptySet()) }
    val ammessoCanali = remember { mutableStateOf<(String) -> Boolean>({ true }) }
    val nomiCatCanali = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Rerun whenever the list data change. The VOD categories are processed before the live ones,
    // and both share xxxAccese and adulteCerca.
    LaunchedEffect(app.datiListaStato) {
        val filtro = app.filtro()
        aggiornaCategorie(app, app.datiListaStato, filtro, profilo.bambino, xxxAccese, ammessoSerie, catSerie, ammessoFilm, catFilm, adulteCerca)
        caricaCategorieLive(app, filtro, profilo.bambino, xxxAccese, ammessoCanali, catLive, adulteCerca, nomiCatCanali)
    }
    // The key is a copy of xxxAccese taken by toMap() plus the child flag. Equal maps compare
    // equal, so the effect reruns only when the content or the flag changes.
    LaunchedEffect(xxxAccese.toMap(), profilo.bambino) { FocusUiKtExternalSyntheticLambda7(xxxAccese, profilo.bambino, 2)() }
    // The most-searched picks are recomputed on every composition, and null filters admit
    // everything.
    val piuScelte = CercaModerno.scelte(app, catLive.value, catFilm.value, catSerie.value, ammessoCanali.value,
        ammessoFilm.value ?: { true }, ammessoSerie.value ?: { true })
    // La risposta del server vale solo per il testo scritto adesso.
    val rispostaCerca = dalServer.value?.takeIf { serverPer.value == query.value.trim() }
    val righeCerca = righeCerca(rispostaCerca, programmiServer.value,
        piuScelte, catLive.value, catFilm.value, catSerie.value, nomiCategorie.value, nomiCanali, conteggiVoci)
    // La home segue le righe, i pulsanti del carosello e le voci del menu.
    caricate.size // si legge perché le righe caricate dal server contino le loro colonne appena arrivano
    // After each successful composition, AggiornaRighe is built and invoked with the Cerca rows or
    // the home rows. On phone the carousel counts as 0 buttons.
    SideEffect {
        AggiornaRighe(if (stato.scheda == HomeStato.Scheda.CERCA) righeCerca else righe.value, stato, true, emptyList(), app.ricercaVocaleDisponibile(),
            if (touch) 0 else carosello.value.size, vociMenu, caricate)()
    }
    // The watchers restart with a new stato. The backdrop observer reads the live row list through
    // its state.
    LaunchedEffect(stato) { osservaFondale(stato, paginaDiSezione, righe, touchFondale, mosseNascita, caricate, fondale) }
    LaunchedEffect(stato) { ModernoInfoWatcher(fondale, infoCache, app, tramaEspansa).run() }
    LaunchedEffect(stato) { ModernoSchedeWatcher(fondale, schedeVersione, app).run() }
    // This watcher also restarts when the allowed categories change.
    LaunchedEffect(permessi.value) { ModernoFondaleWatcher(fondale, bdGeneri, permessi.value, bdInVolo, app).run() }

    val schedaSopra = app.schedaSopra
    val schedaSopraAperta = schedaSopra.aperta(paginaCorrente)
    // The sheet state exists only while the overlay is open, and a new one is made whenever
    // schedaSopra.lock changes.
    val statoSchedaSopra = if (schedaSopraAperta) remember(schedaSopra.lock.value) { SchedaModernoStato() } else null
    val squadraSopra = app.squadraSopra
    val squadraSopraAperta = squadraSopra.aperta(paginaCorrente)
    // Gli esiti dei tasti OK sulla home.
    val azioni = remember { mutableStateOf<(HomeStato.Esito) -> Unit>({}) }
    // azioni is reassigned on every composition. The key handler, created once per stato, touch
    // mode and page kind, therefore always reaches the latest outcome handler through this state.
    azioni.value = GestisciEsito(
        stato, emptyList(), carosello.value, app, if (stato.scheda == HomeStato.Scheda.CERCA) righeCerca else righe.value, paginaDiSezione, touch, scrivendo, ascolta, query,
        schedaSopra, paginaCorrente, immaginiRigo, animScheda, infoCache, squadraSegnaposto, tramaEspansa,
        scegliSu, catLive, ammessoLive, ammessoSerie, ammessoFilm, fondale, caricate, serieSezione,
        permessi.value, sez, catSerie, catFilm, nomiCategorie.value, emptyList(), conteggiVoci, piuScelte,
        nomiCanali, ritornoScheda, qualitaFuoco, qualitaDaScegliere,
    )
    val vociProfilo = remember { mutableStateOf<List<VoceMenu>>(emptyList()) }
    // I tasti del telecomando, col gestore della scheda sopra per primo.
    DisposableEffect(stato, touch, paginaDiSezione) {
        // The handler gets azioni itself rather than its value, so later reassignments reach it
        // without restarting the effect.
        DisposeLambda(activity, tastiSopra, schedaSopra, paginaCorrente, squadraSopra, touch, paginaDiSezione, stato,
            qualitaDaScegliere, qualitaFuoco, app, infoCache, emptyList(), conteggiVoci, piuScelte, nomiCanali,
            ritornoScheda, immaginiRigo, animScheda, squadraSegnaposto, squadraSegnaposto, menuProfilo, voceProfilo,
            vociProfilo, scegliSu, scrivendo, azioni).invoke(this)
    }
    // The message for no results: a server failure comes first. Otherwise the "Nessun risultato"
    // text shows only when a current response produced no rows, and null is passed in every other
    // case.
    val contenuto = ContenutoModernoLambda(
        stato, touch, app, caricate, schedaSopraAperta, schedaSopra, righe.value, fallite, pronte.value,
        emptyList(), conteggiVoci, piuScelte, nomiCanali, paginaCorrente, immaginiRigo, animScheda, versioneCaricate,
        paginaDiSezione, serieSezione, permessi.value, sez, nomiCategorie.value, bdGeneri, ambito, bdInVolo,
        carosello.value, { id -> nomiGeneri.value[id] }, ammessoFilm, ammessoSerie, fondale, schedeVersione,
        ritornoScheda, infoCache, scegliSu, catLive, ammessoLive, catSerie, catFilm, squadraSegnaposto,
        app.ricercaVocaleDisponibile(), righeCerca,
        if (serverFallito.value) "La ricerca non ha risposto: riprova più tardi"
        else "Nessun risultato per «${serverPer.value}»".takeIf { rispostaCerca != null && righeCerca.isEmpty() },
        ascolta, emptyList(), query, scrivendo,
    )
    // The content lambda is wrapped so that the modifier passes through, and the whole shell is
    // invoked at once.
    ModernoLambda20(
        touch, stato, app, profilo, paginaDiSezione, Ordine.ricordaEvidenzaCambiaProfilo(touch, app), vociProfilo.value,
        scrivendo, vociBarra, { m -> contenuto(m) }, schedaSopraAperta, statoSchedaSopra, activity, schedaSopra,
        tastiSopra, animScheda, immaginiRigo, ripristinaScheda, squadraSopra, squadraSopraAperta, vociMenu,
        menuProfilo, voceProfilo, qualitaDaScegliere, emptyList(), conteggiVoci, piuScelte, nomiCanali,
        paginaCorrente, qualitaFuoco, infoCache, ritornoScheda, fondale, squadraSegnaposto, scegliSu, nomiCatLive,
        catLive, ammessoLive,
    )()
}
