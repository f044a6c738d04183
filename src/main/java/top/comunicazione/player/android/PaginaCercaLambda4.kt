/*
 * Holds up to three untyped arguments, a flag and a variant code. On invoke it casts them back to
 * render one of five Compose blocks from Ordine. The primary constructor fills primo, secondo,
 * flag and terzo in that order. The two secondary constructors move their parameters into those
 * slots and fix the code. The changed value is accepted but never stored.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.Registrazione
import top.comunicazione.player.core.Titolo

/** Ricompone uno dei blocchi della pagina Cerca; [tipo] sceglie quale. */
internal class PaginaCercaLambda4(
    private val primo: Any?,
    private val secondo: Any?,
    private val flag: Boolean,
    private val terzo: Any?,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    private val tipo: Int,
) {

    /**
     * Code 2 puts the action into terzo, so invoke passes it before the flag to
     * ColonnaRegistrazioni.
     */
    constructor(
        stato: ArchivioStato,
        lista: LazyListState,
        azione: (Registrazione) -> Unit,
        flag: Boolean,
        changed: Int,
    ) : this(stato, lista, flag, azione, changed, 2)

    /**
     * Code 4 puts the labels in secondo and the modifier in terzo. Any code outside 0 to 3 also
     * falls to this branch.
     */
    constructor(
        titolo: Titolo,
        flag: Boolean,
        etichette: List<String>,
        modifier: Modifier,
        changed: Int,
    ) : this(titolo, etichette, flag, modifier, changed, 4)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // Each cast must match what was stored for that code, because a value of the wrong class
        // makes the cast throw during composition.
        when (tipo) {
            0 -> Ordine.TesseraProgramma(
                this.primo as Applicazione,
                this.secondo as CercaGuida.Scelta,
                this.flag,
                this.terzo as () -> Unit
            )
            1 -> Ordine.ColonnaEventi(
                this.primo as Applicazione,
                this.secondo as ArchivioModernoStato,
                this.flag,
                this.terzo as Modifier
            )
            2 -> Ordine.ColonnaRegistrazioni(
                this.primo as ArchivioStato,
                this.secondo as LazyListState,
                this.terzo as (Registrazione) -> Unit,
                this.flag
            )
            3 -> Ordine.SchedaRegistrazione(
                this.primo as ArchivioStato,
                this.secondo as Registrazione,
                this.flag,
                this.terzo as () -> Unit
            )
            else -> Ordine.TesseraPillola(
                this.primo as Titolo,
                this.flag,
                this.secondo as List<String>,
                this.terzo as Modifier
            )
        }
    }
}
