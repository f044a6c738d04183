package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Squadre

/**
 * One row of the team page: the title, then a horizontal list of cards.
 */
internal class RigaPaginaItem(
    private val items: ArrayList<RigaPagina>,
    private val touch: Boolean,
    private val stato: SquadraStato,
    private val bordo: Int,
    private val dirette: List<Diretta.Scelta>,
    private val prossime: List<Squadre.Partita>,
    private val registrazioni: List<Squadre.Registrazione>,
    private val alta: Int,
    private val larga: Int,
    private val righe: ArrayList<RigaPagina>,
    private val app: Applicazione,
    private val formatoOra: String,
    private val squadra: Squadre.Squadra,
    private val scegliSu: MutableState<Diretta.Scelta?>,
    private val catLive: MutableState<Set<String>?>,
    private val ammessoLive: MutableState<((String) -> Boolean)?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val riga = items[i]
        val accesa = !touch && stato.zona == SquadraStato.Zona.RIGHE && stato.riga == i
        // Same test as accesa. derivedStateOf makes the title colour recompose only when the
        // result flips, not on every focus move.
        val accesaStato = remember(stato, i, touch) { derivedStateOf(RigaAccesa(touch, stato, i, 0)) }
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 18.tv)
                .testTag("squadra-riga-${riga.id}"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TDisegno(
                riga.titolo,
                if (touch) 30 else 32,
                coloreTitoloRiga(accesaStato),
                700,
                Modifier.padding(start = rientroMenu() + bordo.tv, bottom = 10.tv),
                1,
            )
            val lista = ricordaLista(riga.id, 0, if (touch) 0 else 3)
            // Keys are rebuilt only when the row size or a source list changes. Otherwise LazyRow
            // would see new keys on every recomposition.
            val chiaviRiga = remember(riga.id, riga.n, dirette, prossime, registrazioni) {
                Ordine.uniche(riga.n, ChiaveRigaSelettore(riga, dirette, prossime, registrazioni))
            }
            // Focus following applies only to non-touch input, where a focused row exists.
            if (!touch) {
                // Passed as lambdas so SeguiIlFuoco reads the current column when it runs, not the
                // value at this composition.
                val colonnaAttuale = remember(stato, i) { { stato.colonna(i) } }
                SeguiIlFuoco(lista, accesa, true, colonnaAttuale)
            }
            LazyRow(
                modifier = Modifier.fillMaxWidth().height((alta + 16).tv),
                state = lista,
                contentPadding = PaddingValues(start = rientroMenu() + bordo.tv, end = bordo.tv),
                horizontalArrangement = Arrangement.spacedBy(14.tv),
                verticalAlignment = Alignment.CenterVertically,
                content = remember(riga.n, chiaviRiga, stato, i, touch, riga, larga, alta, righe, dirette, app, registrazioni, formatoOra, squadra, prossime) {
                    PaginaSquadraRigheLazyRow(riga.n, chiaviRiga, stato, i, touch, riga, larga, alta, righe, dirette, app, registrazioni, formatoOra, squadra, prossime, scegliSu, catLive, ammessoLive)
                },
            )
        }
    }
}
