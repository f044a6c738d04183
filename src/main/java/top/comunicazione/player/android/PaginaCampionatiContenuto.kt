package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Squadre

    /** Contenuto della pagina: BoxWithConstraints fornisce la larghezza da cui si ricava il numero di colonne. */
    @Composable fun GuscioCampionati(m: Modifier, bordo: Int, touch: Boolean, s: CampionatiStato,
        sezioni: List<Squadre.Campionato>, vociMenu: List<HomeStato.Voce>, origine: HomeStato.Voce,
        app: Applicazione, lato: Int, cella: Int, inDiretta: Set<String>, caricando: MutableState<Boolean>
    ) {
        BoxWithConstraints(m.testTag("campionati")) {
            val scala = LocalScala.current
            val rientro = rientroMenu()
            // numero di colonne calcolato dalla larghezza disponibile e dal passo tra le colonne
            val disponibile = (this.maxWidth - rientro).value / scala - bordo * 2
            PaginaCampionati.origine
            val passo = (if (touch) 150 else 168) + 52
            // Adding 28 before dividing lets one more column fit. With 412 units free and no
            // touch, the step is 220: (412 + 28) / 220 gives 2 columns, while 412 / 220 alone
            // would give 1.
            var colonne = ((disponibile + 28) / passo).toInt()
            // At least one column is kept, because the row count below divides by it.
            if (colonne < 1) colonne = 1
            // This runs after each applied composition, so the state gets the same column count
            // used to split the rows.
            SideEffect { AggiornaStatoCampionati(s, sezioni, colonne, vociMenu, origine)() }

            // riga < 0: titolo del campionato; altrimenti indice della riga di squadre
            // righe: per ogni campionato il titolo, poi le squadre divise in righe da "colonne" elementi
            val righe = sezioni.flatMapIndexed { idxComp, campionato ->
                listOf(CampionatoVoce(idxComp, -1, "t-${campionato.comp}-$idxComp")) +
                    (0 until (campionato.squadre.size + colonne - 1) / colonne).map { idxRiga ->
                        CampionatoVoce(idxComp, idxRiga, "r-${campionato.comp}-$idxComp-$idxRiga")
                    }
            }
            val lista = ricordaLista("campionati", 0, 0)
            // The list follows the row of the focused team.
            if (!touch) SeguiIlFuoco(lista, true, righe.isNotEmpty(),
                { righe.indexOfFirst { it.sezione == s.sezione && it.riga == s.indice / colonne } })
            Column(Modifier.fillMaxSize()) {
                Row(
                    Modifier.fillMaxWidth()
                        .padding(
                            start = (if (touch) 0 else bordo).tv + rientro,
                            top = (if (touch) 0 else 48).tv,
                            bottom = 8.tv
                        )
                        .testTag("campionati-testa"),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (touch) {
                        TastoIndietroTelefono(Modifier.padding(TastoIndietroTelefono.margine()), "campionati-indietro") {
                            app.indietro()
                        }
                    }
                    T("Tutte le squadre", if (touch) 34 else 48, peso = 800,
                        modifier = Modifier.padding(start = (if (touch) 8 else 0).tv).testTag("campionati-titolo"),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The list takes all the height left under the header row.
                LazyColumn(Modifier.fillMaxWidth().weight(1f).testTag("campionati-righe"),
                                state = lista,
                    contentPadding = PaddingValues(bottom = maxOf(40.tv, LocalSpazioCapsula.current + 8.dp))) {
                    // Keys must be unique in the list. The t/r prefix and the campionato index
                    // keep them apart even when two campionati share the same comp.
                    // Rows per campionato are rounded up, so 5 squadre in 2 columns give 3
                    // rows.
                    ContenutoListaCampionati(sezioni, ArrayList(righe), touch, s, bordo, rientro, app, caricando, colonne, lato, cella, inDiretta)(this)
                }
            }
        }
    }
