/*
 * Fills a lazy row with `n` items. Each item's key is read from `chiaviRiga` at the same position.
 * Each item is drawn by building a `CardRiga` from the shared page state and lists, then calling
 * it with the item scope and index.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Squadre

/** Contenuto del LazyRow di una riga della pagina squadra: una card per elemento, con le chiavi di [chiaviRiga]. */
internal class PaginaSquadraRigheLazyRow(
    private val n: Int,
    private val chiaviRiga: List<Any>,
    private val stato: SquadraStato,
    private val index: Int,
    private val touch: Boolean,
    private val riga: RigaPagina,
    private val larga: Int,
    private val alta: Int,
    private val righe: ArrayList<RigaPagina>,
    private val dirette: List<Diretta.Scelta>,
    private val app: Applicazione,
    private val registrazioni: List<Squadre.Registrazione>,
    private val formatoOra: String,
    private val squadra: Squadre.Squadra,
    private val prossime: List<Squadre.Partita>,
    private val scegliSu: MutableState<Diretta.Scelta?>,
    private val catLive: MutableState<Set<String>?>,
    private val ammessoLive: MutableState<((String) -> Boolean)?>,
) : (LazyListScope) -> Unit {
    /**
     * Used as the content lambda of a LazyRow, so Compose calls it whenever the row's list content
     * is built.
     */
    override fun invoke(scope: LazyListScope) {
        // `chiaviRiga` needs at least `n` entries, or the key lookup throws. Compose also requires
        // lazy-list keys to be distinct, so duplicates fail at runtime.
        scope.items(
            count = n,
            key = { i: Int -> chiaviRiga[i] },
            itemContent = { i: Int -> CardRiga(stato, index, touch, n, riga, larga, alta, righe, dirette, app, registrazioni, formatoOra, squadra, prossime, scegliSu, catLive, ammessoLive)(this, i) },
        )
    }
}
