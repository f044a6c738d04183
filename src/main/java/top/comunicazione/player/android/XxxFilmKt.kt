/*
 * Draws a row of category tiles and, below it, the list of titles for the category whose index is
 * stato.pillola. Each tile shows its poster when a non-blank one is given. Otherwise it shows a
 * 2:3 box filled with a color from XxxFilm.TAVOLOZZA, chosen by hashing the category key, with the
 * category's initial on it. XxxFilmPagina reads the focus zone, tab and indices from XxxStato. It
 * reads the loaded Elenco and the loading and error category ids from XxxFilmStato, and from these
 * it picks a spinner, an error text, a spacer, an empty message or the lazy list. Tile taps reach
 * suCategoria inside a launched coroutine, and title taps reach suTitolo with the loaded Elenco
 * and the row index.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Elenco
import top.comunicazione.player.core.Generi
import top.comunicazione.player.core.XxxFilm
import top.comunicazione.player.core.XxxStato
import top.comunicazione.player.core.XxxStato.Scheda
import top.comunicazione.player.core.XxxStato.Zona
import top.comunicazione.player.core.XxxTitoli

/** Chiave semantica per i titoli dell'elenco. */
val TitoliElenco = SemanticsPropertyKey<Int>("TitoliElenco")

/** Chiave semantica con l'indirizzo della locandina della tessera. */
val UrlTessera = SemanticsPropertyKey<String>("UrlTessera")

/**
 * Tessera categoria: la locandina se ce n'è una non vuota, altrimenti il
 * riquadro 2:3 col colore della categoria e la sua lettera iniziale.
 */
@Composable
fun TesseraCategoria(
    categoria: Categoria,
    poster: String?,
    inVista: Boolean,
    inFuoco: Boolean,
    larghezza: androidx.compose.ui.unit.Dp,
    mostraNomeUnder: Boolean,
    onClick: () -> Unit,
) {
    // A null poster and a blank poster both count as missing, and tipo repeats the same test, so
    // the "xxx-cat-$tipo-id" tag always matches what the box draws.
    val locandina = if (poster != null && poster.isNotBlank()) poster else null
    val tipo = if (poster != null && poster.isNotBlank()) "verticale" else "iniziale"
    Column(
        modifier = Modifier
            .width(larghezza)
            .testTag(if (inVista) "xxx-cat-in-vista" else "xxx-cat")
            .semantics {
                contentDescription = categoria.nome
                // UrlTessera is set only when a poster is drawn, so tiles without a poster carry
                // no URL in their semantics.
                if (locandina != null) this[UrlTessera] = locandina
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Colore deterministico: hash della chiave del nome sulla tavolozza.
        val chiave = XxxTitoli.chiave(categoria.nome)
        // The mask clears the sign bit at every step, so impronta stays non-negative and impronta
        // % size is a valid index. For key "ab": 0*31+97 = 97, then 97*31+98 = 3105, and with 8
        // colors 3105 % 8 = 1. Equal keys always give the same color.
        var impronta = 0
        for (carattere in chiave) {
            impronta = (impronta * 31 + carattere.code) and 0x7fffffff
        }
        val tavolozza = XxxFilm.TAVOLOZZA
        // The palette must be non-empty, because the modulo divides by its size.
        val colore = Color(tavolozza[impronta % tavolozza.size])
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .anello(inFuoco, 14)
                .clip(forma(14))
                .background(colore)
                .testTag("xxx-cat-$tipo-${categoria.id}"),
        ) {
            if (locandina == null) {
                // Niente locandina: la lettera iniziale sul colore della categoria.
                if (mostraNomeUnder) {
                    // mostraNomeUnder comes from inCapsola on the page. In that case the initial
                    // is drawn with Tsp at 44; otherwise it is drawn with T at 72.
                    Tsp(
                        testo = XxxFilm.inizialeDi(categoria.nome),
                        altezzaSp = 44,
                        colore = Color.White,
                        peso = 800,
                        modifier = Modifier.testTag("xxx-cat-iniziale-testo"),
                    )
                } else {
                    T(
                        XxxFilm.inizialeDi(categoria.nome),
                        72,
                        Color.White,
                        800,
                        Modifier.testTag("xxx-cat-iniziale-testo"),
                    )
                }
            } else {
                // A present poster replaces the colored initial, while the colored background
                // stays behind it.
                Immagine(locandina, categoria.nome, 0)
            }
            if (inVista) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Transparent),
                )
            }
        }
        // The name is white and weight 700 on the tile in view, and grey and 500 on the others;
        // only the T branch limits it to one line with an ellipsis.
        if (mostraNomeUnder) {
            Tsp(
                testo = Generi.nomePulito(categoria.nome),
                altezzaSp = 15,
                colore = if (inVista) Color.White else GRIGIO,
                peso = if (inVista) 700 else 500,
                modifier = Modifier.padding(top = 6.dp).testTag("xxx-cat-nome"),
            )
        } else {
            // Nome categoria sotto al riquadro.
            T(
                Generi.nomePulito(categoria.nome),
                22,
                if (inVista) Color.White else GRIGIO,
                if (inVista) 700 else 500,
                Modifier.padding(top = 8.tv).testTag("xxx-cat-nome"),
                1,
                TextOverflow.Ellipsis,
            )
        }
    }
}

/** Indicatore "Carico…": spinner oro + testo grigio. */
@Composable
fun XxxCarico(modifier: Modifier) {
    // A 22-unit gold spinner sits 12 units left of the grey "Carico…" label, and both are centered
    // vertically in the row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier
                .padding(end = 12.tv)
                .height(22.tv)
                .width(22.tv),
            color = Colori.oro,
        )
        T("Carico…", 22, GRIGIO)
    }
}

/** Pillole delle categorie + elenco dei titoli della categoria a fuoco. */
@Composable
fun XxxFilmPagina(
    app: Applicazione,
    stato: XxxStato,
    filmStato: XxxFilmStato,
    categorie: List<Categoria>,
    immagini: List<String?>,
    fogliVivo: Boolean,
    inCapsola: Boolean,
    suCategoria: (Categoria) -> Unit,
    suTitolo: (Elenco, Int) -> Unit,
) {
    // Both flags are false while fogliVivo is true. inPillole needs focus in the pill row, and
    // filmNormale needs focus in the list with the FILM tab selected.
    val inPillole = !fogliVivo && stato.zona == Zona.PILLOLE
    val filmNormale = !fogliVivo && stato.zona == Zona.ELENCO && stato.scheda == Scheda.FILM
    val pillola = stato.pillola
    val scope = rememberCoroutineScope()
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // All tiles share the width equally, so 900dp with 3 categories gives 300dp each.
        // coerceAtLeast(1) avoids dividing by zero when there are no categories.
        val larghezza = maxWidth / categorie.size.coerceAtLeast(1)
        Row {
            // The tile at index pillola is drawn in view even when focus is in the list, but its
            // focus ring appears only while inPillole is true.
            categorie.forEachIndexed { indice, categoria ->
                TesseraCategoria(
                    categoria,
                    immagini.getOrNull(indice),
                    indice == pillola,
                    inPillole && indice == pillola,
                    larghezza,
                    inCapsola,
                ) {
                    // The callback runs in a scope tied to this composition, so it is cancelled if
                    // the page leaves composition.
                    scope.launch { suCategoria(categoria) }
                }
            }
        }
    }
    // Senza categorie restano solo le pillole.
    if (categorie.isEmpty()) return
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 12.tv),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        val elenco = filmStato.elenco
        // A pillola outside the category range gives a null id, so no loaded list, loading marker
        // or error marker is matched by index.
        val id = categorie.getOrNull(pillola)?.id
        // L'elenco caricato è quello della categoria a fuoco?
        val pronto = elenco != null && elenco.categoria == id
        // A list still loaded for an earlier category does not match, so n stays 0 until the
        // focused category's list arrives.
        val n = if (pronto && elenco != null) elenco.n else 0
        // The key contains the category id, so each category keeps its own scroll state. While
        // fogliVivo is true, the third argument is 0 instead of 3.
        val lista = ricordaLista("xxx-film:" + (id ?: ""), 0, if (fogliVivo) 0 else 3)
        // Focus following runs only while no sheet is open. It is told whether the list has rows
        // and reads stato.voceFilm lazily on each use.
        if (!fogliVivo) {
            // The callback clamps the film index into 0..n-1. With n = 5 and vFilm 8 it becomes 4,
            // and with n = 0 it becomes 0.
            SeguiIlFuoco(
                lista,
                filmNormale,
                n > 0,
                { stato.voceFilm },
                n,
                { stato.vFilm = minOf(stato.vFilm, n - 1).coerceAtLeast(0) },
            )
        }
        // The branches are checked in order: loading, then error, then nothing yet. Each applies
        // only while the focused list isn't ready, so a ready list wins over stale loading or
        // error markers.
        if (filmStato.caricando == id && !pronto) {
            XxxCarico(Modifier.padding(top = 10.tv).testTag("xxx-carico"))
        } else if (filmStato.errore == id && !pronto) {
            T(
                "Questa categoria non si è caricata: riprova più tardi",
                22,
                GRIGIO,
                modifier = Modifier.padding(top = 10.tv).testTag("xxx-errore"),
            )
        } else if (!pronto) {
            // The spacer keeps the same top gap while neither loading nor an error is recorded for
            // this category.
            Spacer(Modifier.height(10.tv))
        } else if (n == 0) {
            T(
                "Nessun titolo in questa pagina",
                22,
                GRIGIO,
                modifier = Modifier.padding(top = 10.tv).testTag("xxx-vuoto"),
            )
        } else {
            // Accessibility sees n rows in one column. The bottom padding LocalSpazioCapsula keeps
            // the last row clear of whatever that space reserves.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("xxx-elenco-film")
                    .semantics { collectionInfo = CollectionInfo(n, 1) },
                state = lista,
                contentPadding = PaddingValues(bottom = LocalSpazioCapsula.current),
            ) {
                items(n) { indice ->
                    val caricato = elenco ?: return@items
                    // Only the row at voceFilm is highlighted, and only while filmNormale is true.
                    // A null name shows as empty, and clicks are turned off while a sheet is open.
                    val inFuoco = filmNormale && stato.voceFilm == indice
                    T(
                        caricato.nomi[indice].orEmpty(),
                        22,
                        if (inFuoco) Color.White else GRIGIO,
                        if (inFuoco) 700 else 500,
                        Modifier.clickable(enabled = !fogliVivo) { suTitolo(caricato, indice) },
                    )
                }
            }
        }
    }
}
