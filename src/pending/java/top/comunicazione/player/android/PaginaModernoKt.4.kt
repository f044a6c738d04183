package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.MisureRighe
import top.comunicazione.player.core.RigheHome.Riga
import top.comunicazione.player.core.RigheHome.Tipo
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine.Etichette

// Una riga orizzontale con titolo.
@Composable
fun RigaTitoli(
    riga: Riga,
    indice: Int,
    titoli: List<Titolo>?,
    stato: HomeStato,
    tv: Boolean,
    primaRiga: Boolean = false,
    etichette: Etichette,
    suFocus: (Int) -> Unit = {},
    suSfocatura: () -> Unit = {},
    blocco: Pair<Set<String>, Set<String>> = (emptySet<String>() to emptySet()),
    avviabili: Set<String> = emptySet(),
    tmdbBloccati: Set<String> = emptySet(),
    mostraPlaceholderGenerici: Boolean = false,
    suPreferita: (Titolo) -> Unit,
) {
    val id = riga.id
    val cercaCanali = id == "cerca-canali"
    val misura = MisureRighe.di(riga.tipo)
    val sediciNoni = misura.forma == MisureRighe.Forma.SEDICI_NONI
    // Dimensioni delle anteprime: il rapporto resta quello del tipo di riga.
    val larghezzaPoster = when {
        cercaCanali -> if (tv) 260 else 300
        sediciNoni -> if (tv) 300 else 330
        else -> if (tv) 200 else 230
    }
    val altezza = when {
        // The channel-search check comes before the 16:9 one, so that row always uses its own 0.62
        // ratio: 260 gives 161 and 300 gives 186.
        cercaCanali -> (larghezzaPoster * 0.62f).toInt()
        // Integer division truncates: 300 gives 168 and 330 gives 185. For 2:3, 200 gives 300 and
        // 230 gives 345.
        sediciNoni -> larghezzaPoster * 9 / 16
        else -> larghezzaPoster * 3 / 2
    }
    // The "view all" tile appears only when the row size asks for it, and never on search rows.
    val richiamoTutto = misura.inFondo == MisureRighe.InFondo.VISUALIZZA_TUTTO &&
        !cercaCanali &&
        !id.startsWith("cerca-")
    val forma = if (sediciNoni)
        TessereModerno.Forma.LARGA_16_9
    else
        TessereModerno.Forma.ALTA_2_3
    val topEtichetteClearlogo = riga.tipo == Tipo.TOP_FILM || riga.tipo == Tipo.TOP_SERIE
    // Le righe Top 10 hanno un rendering dedicato.
    if (topEtichetteClearlogo) {
        val cbCat = { titolo: Titolo -> etichette.di(titolo, tmdbBloccati, blocco) }
        if (tv) {
            CaroselloTop10(riga, indice, titoli, stato, cbCat, avviabili, primaRiga, suPreferita)
        } else {
            RigaTop10Tv(riga, indice, titoli, stato, cbCat, avviabili, primaRiga, suPreferita)
        }
        // Top 10 rows stop here, so the generic layout below never handles them.
        return
    }
    // On phone, focus is handed to this row only while the home is in the rows zone and this row's
    // index is the selected one. On TV it never is.
    val delegata = !tv && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice
    val prendeFocus = rigaAccesa(stato, indice, tv)
    // The item lambdas read these holders, so they always call the latest callbacks passed in,
    // even after recomposition.
    val suPreferitaAgg = rememberUpdatedState(suPreferita)
    val suSfocaturaAgg = rememberUpdatedState(suSfocatura)
    val prefetchStartsWithCercaPrefix = id.startsWith("cerca-")
    contaMisure("riga:$id")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.tv)
            .testTag("home-riga-$id")
    ) {
        val coloreTitolo = coloreTitoloRiga(prendeFocus)
        contaMisure("titolo-riga:$id")
        val rientroTitolo = (if (tv) 24 else 60).tv
        TDisegno(
            riga.titolo,
            if (tv) 30 else 32,
            coloreTitolo,
            700,
            Modifier.padding(start = rientroMenu() + rientroTitolo, bottom = 10.tv),
            1,
            TextOverflow.Ellipsis,
        )
        // A null list means the titles are still loading. An empty list still draws the list with
        // no tiles.
        val elenco = titoli ?: emptyList()
        // Le righe di ricerca cambiano chiave quando cambia il primo risultato.
        val chiaveLista = if (id.startsWith("cerca-")) {
            "$id|${elenco.firstOrNull()?.id}"
        } else {
            id
        }
        // The list state follows chiaveLista, so a new first search result starts from a new
        // state. On TV it always starts at column 0.
        val listState = ricordaLista(
            chiaveLista,
            if (tv) 0 else colonnaSenzaLeggere(stato, indice),
            if (tv) 0 else 3,
        )
        if (!tv) {
            // These lambdas read the column from stato only when SeguiIlFuoco calls them, not
            // during composition.
            val suComposta = { stato.colonna }
            val scroll = { stato.colonnaDi(indice) }
            SeguiIlFuoco(listState, delegata, elenco.isNotEmpty(), compostaEstesa = suComposta, onScorri = scroll)
        }
        // Prefetching is skipped for 16:9 rows and for the channel-search row.
        if (!sediciNoni && !cercaCanali) {
            val suColonna = { stato.colonnaDi(indice) }
            PrecaricaRiga("riga-$id", tv, delegata, elenco, listState, suColonna, larghezzaPoster, altezza)
        }
        if (titoli == null) {
            // Finché i titoli non arrivano resta lo spazio della riga; se è fallita, un avviso.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height((altezza + 16).tv)
            ) {
                // Only the first row shows the failure notice. Other rows stay as blank space.
                if (primaRiga) {
                    val rientroAvviso = (if (tv) 24 else 60).tv
                    T(
                        "Questa categoria non si è caricata: riprova più tardi",
                        24,
                        Color(0xFF8C8C8C),
                        modifier = Modifier
                            .padding(start = rientroMenu() + rientroAvviso)
                            .testTag("home-riga-fallita"),
                    )
                }
            }
        } else {
            contaMisure("lista:$id")
            val modifierLista = Modifier
                .fillMaxWidth()
                .height((altezza + 16).tv)
            val rientroLista = (if (tv) 24 else 60).tv
            val paddingLista = PaddingValues(start = rientroMenu() + rientroLista, end = (if (tv) 24 else 60).tv)
            LazyRow(
                modifier = modifierLista,
                state = listState,
                contentPadding = paddingLista,
                horizontalArrangement = Arrangement.spacedBy(14.tv),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                itemsIndexed(elenco) { colonna, titolo ->
                    TesseraRiga(
                        titolo = titolo,
                        colonna = colonna,
                        indice = indice,
                        stato = stato,
                        tv = tv,
                        forma = forma,
                        larghezza = larghezzaPoster,
                        altezza = altezza,
                        cercaCanali = cercaCanali,
                        cerca = prefetchStartsWithCercaPrefix,
                        top10 = topEtichetteClearlogo,
                        sediciNoni = sediciNoni,
                        etichette = etichette,
                        tmdbBloccati = tmdbBloccati,
                        blocco = blocco,
                        avviabili = avviabili,
                        mostraPlaceholderGenerici = mostraPlaceholderGenerici,
                        suFocus = suFocus,
                        suSfocatura = { suSfocaturaAgg.value() },
                        suPreferita = { suPreferitaAgg.value(it) },
                    )
                }
                if (richiamoTutto) {
                    item {
                        VisualizzaTutto(stato, indice, tv, forma, larghezzaPoster, altezza)
                    }
                }
            }
        }
    }
}
