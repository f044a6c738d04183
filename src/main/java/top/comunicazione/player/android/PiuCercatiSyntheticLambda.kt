/*
 * Wraps the arguments of one of two composables so they can be called later with no parameters.
 * The private constructor keeps the type tag and the argument slots together, and invoke casts the
 * slots back according to tipo.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.Titolo

/** Ricompone [RigaPiuCercati] (tipo 0) oppure [FrecciaScarica] (tipo 1) con gli argomenti catturati. */
class PiuCercatiSyntheticLambda private constructor(
    val tipo: Int,
    val primo: Any,
    val intero: Int,
    val terzo: Any,
    val flag: Boolean,
    val funzione: Function<*>,
) {
    /**
     * Fills tipo 0 for RigaPiuCercati: riga, row index, stato, flag and the tap callback.
     */
    constructor(riga: RigheHome.Riga, i: Int, stato: HomeStato, flag: Boolean, suTap: (Titolo, Int) -> Unit) :
        this(0, riga, i, stato, flag, suTap)

    /**
     * Tipo 1 stores i in intero and modifier in terzo, which is not the order of the parameter
     * list. flag keeps its own slot.
     */
    constructor(scaricato: Scaricato, flag: Boolean, i: Int, modifier: Modifier, onClick: () -> Unit) :
        this(1, scaricato, i, modifier, flag, onClick)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // Any tipo other than 0 goes to Ordine.FrecciaScarica.
        when (tipo) {
            0 -> RigaPiuCercati(primo as RigheHome.Riga, intero, terzo as HomeStato, flag, funzione as (Titolo, Int) -> Unit)
            else -> Ordine.FrecciaScarica(primo as Scaricato, flag, intero, terzo as Modifier, funzione as () -> Unit)
        }
    }
}
