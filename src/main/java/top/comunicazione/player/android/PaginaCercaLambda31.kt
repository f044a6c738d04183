/*
 * Fills a lazy row of program tiles for one search row: with $haProgrammi it lists the row's own
 * programmi, otherwise the $lista entries. Each item becomes a TesseraProgramma through
 * paginaCercaRigaIndizzata, and a tap reports the item's index to $alTocco.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.RigheHome

class PaginaCercaLambda31(
    private val `$haProgrammi`: Boolean,
    private val `$riga`: RigheHome.Riga,
    private val `$lista`: MutableList<CercaGuida.Scelta>,
    private val `$applicazione`: Applicazione,
    private val `$evidenziato`: Boolean,
    private val `$colonnaIniziale`: Int,
    private val `$alTocco`: (Int) -> Unit,
    private val `$compatto`: Boolean,
    private val `$altriProgrammi`: MutableList<CercaGuida.Scelta>,
    private val `$mostraTitolo`: Boolean,
    private val `$mostraIcone`: Boolean
) : (LazyListScope) -> Unit {

    /**
     * With programmi, items are keyed by channel and start, which must be unique within the row or the
     * lazy list throws on the duplicate key. Otherwise items are keyed by position.
     */
    override fun invoke(p1: LazyListScope) {
        // Focus goes to a tile only when the row is highlighted and the tile's index equals
        // $colonnaIniziale. For example, with $colonnaIniziale 2 only index 2 is focused, and with
        // $evidenziato false no tile is.
        if (`$haProgrammi`) {
            // For example, a program on variante id 7 starting at 1200 gets the key "7-1200".
            p1.itemsIndexed(
                `$riga`.programmi,
                key = { _, programma -> "${programma.variante.id}-${programma.programma.inizio}" }
            ) { indice, programma ->
                paginaCercaRigaIndizzata(
                    riga = programma,
                    applicazione = `$applicazione`,
                    evidenziato = `$evidenziato`,
                    colonnaIniziale = `$colonnaIniziale`,
                    suStato = `$alTocco`,
                    indice = indice
                )
            }
        } else {
            // With positional keys, inserting or removing an entry shifts the key of every later
            // entry, so item state follows the position rather than the entry.
            p1.itemsIndexed(
                `$lista`,
                key = { indice, _ -> indice }
            ) { indice, programma ->
                paginaCercaRigaIndizzata(
                    riga = programma,
                    applicazione = `$applicazione`,
                    evidenziato = `$evidenziato`,
                    colonnaIniziale = `$colonnaIniziale`,
                    suStato = `$alTocco`,
                    indice = indice,
                )
            }
        }
        return Unit
    }
}

/** Una cella della riga: la tessera del programma, a fuoco sulla colonna della riga evidenziata. */
@Composable
private fun paginaCercaRigaIndizzata(
    riga: CercaGuida.Scelta,
    applicazione: Applicazione,
    evidenziato: Boolean,
    colonnaIniziale: Int,
    suStato: (Int) -> Unit,
    indice: Int,
) = Ordine.TesseraProgramma(applicazione, riga, evidenziato && colonnaIniziale == indice) { suStato(indice) }
