package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import top.comunicazione.player.core.RigheHome

class PaginaCercaLambda31(
    private val `$haProgrammi`: Boolean,
    private val `$riga`: RigheHome.Riga,
    private val `$lista`: MutableList<RigheHome.Programma>,
    private val `$applicazione`: Applicazione,
    private val `$evidenziato`: Boolean,
    private val `$colonnaIniziale`: Int,
    private val `$alTocco`: (Int) -> Unit,
    private val `$compatto`: Boolean,
    private val `$altriProgrammi`: MutableList<RigheHome.Programma>,
    private val `$mostraTitolo`: Boolean,
    private val `$mostraIcone`: Boolean
) : (LazyListScope) -> Unit {

    /**
     * With programmi, items are keyed by program id, so ids must be unique within the row or the
     * lazy list throws on the duplicate key. Otherwise items are keyed by position.
     */
    override fun invoke(p1: LazyListScope) {
        if (`$haProgrammi`) {
            p1.itemsIndexed(
                `$riga`.programmi,
                key = { _, programma -> programma.id }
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
            // Keyed by index, so after a reorder an item's state follows its position, not the
            // program.
            p1.itemsIndexed(
                `$lista`,
                key = { indice, _ -> indice }
            ) { indice, programma ->
                paginaCercaRigaIndizzata(
                    riga = programma,
                    evidenziato = `$evidenziato`,
                    colonnaIniziale = `$colonnaIniziale`,
                    suStato = `$alTocco`,
                    compatto = `$compatto`,
                    prossimi = `$altriProgrammi`,
                    indice = indice,
                    mostraTitolo = `$mostraTitolo`,
                    mostraIcone = `$mostraIcone`
                )
            }
        }
        return Unit
    }
}
