/*
 * Holds one of three composable contents selected by an integer tag, with the constructor
 * arguments kept in untyped slots and cast back inside invoke. Tag 0 shows the PIN request for a
 * profile, tag 1 the related-titles grid, and tag 2 the search keyboard column. The trailing Int
 * of each constructor is never stored.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.Correlati.Correlato
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.SchedaModernoStato

class OsdWidgetsLambda1 private constructor(
    private val classId: Int,
    private val f0: Any?,
    private val f1: Any?,
    private val f2: Any?,
    private val f3: Any?,
    private val f4: Any?,
) {
    constructor(
        p0: CercaStato,
        p1: String?,
        p2: List<String>,
        p3: (Int, Int) -> Unit,
        p4: (String) -> Unit,
        p5: Int,
    ) : this(2, p0, p2, p1, p3, p4)

    constructor(
        p0: Applicazione,
        p1: MainActivity,
        p2: String?,
        p3: Profilo,
        p4: (Boolean) -> Unit,
        p5: Int,
    ) : this(0, p0, p1, p2, p3, p4)

    /**
     * Tag 1 stores the two Correlato callbacks reversed, p2 in f4 and p3 in f2.
     */
    constructor(
        p0: List<Correlato>,
        p1: SchedaModernoStato,
        p2: (Correlato) -> Unit,
        p3: (Correlato) -> Unit,
        p4: ((String?) -> Unit)?,
        p5: Int,
    ) : this(1, p0, p1, p3, p4, p2)


    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                val appQ = f0 as Applicazione
                val att = f1 as MainActivity
                val onEsito = f4 as ((Boolean) -> Unit)
                RichiestaPinXxx(appQ, att, f2 as String?,
                f3 as Profilo, onEsito)
            }

            1 -> {
                val correlati = f0 as List<Correlato>; val state = f1 as SchedaModernoStato
                val onSeleziono = f4 as ((Correlato) -> Unit)
                // onInvia is the constructor's p3. The grid reports a position, which indexes
                // correlati directly, so it must lie within the list.
                val onInvia = f2 as ((Correlato) -> Unit)
                val onFocus = f3 as ((String?) -> Unit)?
                // The grid names no genre and reports no panel position; a tap sends the title.
                CorrelatiTv(correlati, state, { null }, null) { onInvia(correlati[it]) }
            }

            else -> {
                // A null query reaches the keyboard column as an empty string.
                Ordine.ColonnaTastiera(f0 as CercaStato, (f2 as String?).orEmpty(),
                f1 as List<String>, f3 as ((Int, Int) -> Unit), f4 as ((String) -> Unit))
            }
        }
    }
}
