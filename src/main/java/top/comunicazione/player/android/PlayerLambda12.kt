/*
 * Packs the arguments of one of seven composables into three untyped slots plus number, flag and
 * classId, and draws that composable on invoke(). Each public constructor fixes the slot order
 * and, except the first, the classId. invoke() casts the slots back in the same order, so a
 * constructor and its branch must change together.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome.Riga

class PlayerLambda12 private constructor(
    val first: Any,
    val second: Any,
    val third: Any,
    val number: Int,
    val flag: Boolean,
    val classId: Int
) {

    /**
     * classId comes from the caller here. Id 0 draws PulsanteOsd with extra as a Modifier, while
     * ids other than 0 to 5 draw PillolaTessera with extra as a String.
     */
    constructor(label: String, detail: String, flag: Boolean, extra: Any, changed: Int, classId: Int) :
        this(label, detail, extra, changed, flag, classId)

    /**
     * number is a PannelloPin argument.
     */
    constructor(label: String, detail: String, number: Int, flag: Boolean, onChange: (Any) -> Unit, changed: Int) :
        this(label, detail, onChange, number, flag, 3)

    /**
     * applicazione goes into the third slot, which branch 5 reads back as the Applicazione.
     */
    constructor(applicazione: Applicazione, label: String, flag: Boolean, detail: String, changed: Int) :
        this(label, detail, applicazione, changed, flag, 5)

    constructor(activity: MainActivity, flag: Boolean, onChange: (Any) -> Unit, onClose: () -> Unit, changed: Int) :
        this(activity, onChange, onClose, changed, flag, 1)

    /**
     * number is a RigaSquadre argument.
     */
    constructor(riga: Riga, number: Int, stato: HomeStato, flag: Boolean, onChange: (Any) -> Unit, changed: Int) :
        this(riga, stato, onChange, number, flag, 4)

    constructor(flag: Boolean, label: String, onBack: () -> Unit, content: @Composable () -> Unit, changed: Int) :
        this(label, onBack, content, changed, flag, 2)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // A mismatched slot type fails with ClassCastException at the cast, not at construction.
        when (classId) {
            0 -> {
                PulsanteOsd(
                    first as String,
                    second as String,
                    flag,
                    third as Modifier
                )
            }
            1 -> {
                Ordine.TastiSopra(
                    first as MainActivity,
                    flag,
                    second as (Any) -> Unit,
                    third as () -> Unit
                )
            }
            2 -> {
                // The stored content is wrapped in a new lambda that simply calls it.
                Ordine.PaginaSopra(
                    flag,
                    first as String,
                    second as () -> Unit,
                    { (third as @Composable () -> Unit)() }
                )
            }
            3 -> {
                Ordine.PannelloPin(
                    first as String,
                    second as String,
                    number,
                    flag,
                    third as (Any) -> Unit
                )
            }
            4 -> {
                RigaSquadre(
                    first as Riga,
                    number,
                    second as HomeStato,
                    flag,
                    third as (Any) -> Unit
                )
            }
            5 -> {
                // Slots are read out of order here: third, first, then second.
                ScadenzaProfilo(
                    third as Applicazione,
                    first as String,
                    flag,
                    second as String
                )
            }
            else -> {
                // Reached by any classId not matched above, which only the first constructor can
                // produce.
                PillolaTessera(
                    first as String,
                    second as String,
                    flag,
                    third as String
                )
            }
        }
    }
}
