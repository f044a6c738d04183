package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/**
 * Una riga dei più cercati della scheda Cerca: i canali ("cerca-piu-live") in riquadri 16:9,
 * film e serie in locandine 2:3. I centri delle colonne, per pagina, guidano il passaggio fra le due righe.
 */
@Composable
fun RigaPiuCercati(r: RigheHome.Riga, i: Int, stato: HomeStato, touch: Boolean, suTap: (Titolo, Int) -> Unit) {
    val centri = remember(stato) { RighePiuCercati.perPagina.getOrPut(stato) { RighePiuCercati.Centri() } }
    val live = r.id == "cerca-piu-live"
    val titoli = r.titoli.orEmpty()
    val rigaAFuoco = !touch && stato.zona == HomeStato.Zona.RIGHE && stato.riga == i
    val lista = ricordaLista(r.id, stato.colonna(i))
    SeguiIlFuoco(lista, rigaAFuoco, titoli.isNotEmpty(), { stato.colonna(i) })
    Column(
        Modifier.fillMaxWidth().padding(top = 18.tv).testTag("home-riga-${r.id}"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // La seconda riga non ripete il titolo: è vuoto.
        if (r.titolo.isNotBlank()) {
            T(r.titolo, if (touch) 26 else 30, if (rigaAFuoco) Color.White else Color(0xFFE5E5E5), 700,
                Modifier.padding(start = (if (touch) 24 else 60).tv, bottom = 10.tv), 1)
        }
        val forma = if (live) TessereModerno.Forma.LARGA_16_9 else TessereModerno.Forma.ALTA_2_3
        RigaPiuCercatiContent(alta(forma, touch), lista, touch, titoli, rigaAFuoco, stato, i, r, centri, live, suTap,
            if (touch) 300 else 330)()
    }
}

/** Il primo e l'ultimo indice visibili della lista (0 se vuota). */
internal fun LazyListState.primoItemVisibile(): Int = layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
internal fun LazyListState.ultimoItemVisibile(): Int = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
