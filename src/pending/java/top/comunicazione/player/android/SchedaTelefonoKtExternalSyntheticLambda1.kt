/*
 * Holds the arguments for one of two composable calls and runs that call when invoked with a
 * Composer. The private primary constructor stores every argument as a nullable field and tags it
 * with classId. The two public constructors each fill only the fields their variant needs. invoke
 * picks the composable from classId, unwraps those fields with !! and passes on freshly computed
 * change flags.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import top.comunicazione.player.core.Titolo

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda1 private constructor(
    private val classId: Int,
    private val applicazione: Applicazione? = null,
    private val titolo: Titolo? = null,
    private val episodi: Map<*,*>? = null,
    private val lista: List<*>? = null,
    private val indice: Int = 0,
    private val stato: LazyListState? = null,
    private val onClick: Function0<*>? = null,
    private val onChange: Function1<*,*>? = null,
    private val onSelect: Function1<*,*>? = null,
    private val testo: String? = null,
    private val descrizione: String? = null,
    private val opzioniA: List<*>? = null,
    private val opzioniB: List<*>? = null,
    private val opzioniC: List<*>? = null,
    private val etichetta: String? = null
) : Function2<Any, Any, Any> {

    // Variante 1: RiquadroScelte; l'ultimo intero sono i flag "changed" di base.
    constructor(
        testo: String,
        descrizione: String,
        opzioniA: List<*>,
        opzioniB: List<*>,
        opzioniC: List<*>,
        etichetta: String,
        onClick: Function0<*>,
        onChange: Function1<*,*>,
        changed: Int
    ) : this(
        classId = 1,
        testo = testo,
        descrizione = descrizione,
        opzioniA = opzioniA,
        opzioniB = opzioniB,
        opzioniC = opzioniC,
        etichetta = etichetta,
        onClick = onClick,
        onChange = onChange,
        indice = changed
    )

    // Variante 0: ListaEpisodi; l'ultimo intero non viene usato.
    constructor(
        applicazione: Applicazione,
        titolo: Titolo,
        episodi: Map<*,*>,
        lista: List<*>,
        indice: Int,
        stato: LazyListState,
        onClick: Function0<*>,
        onChange: Function1<*,*>,
        onSelect: Function1<*,*>,
        changed: Int
    ) : this(
        classId = 0,
        applicazione = applicazione,
        titolo = titolo,
        episodi = episodi,
        lista = lista,
        indice = indice,
        stato = stato,
        onClick = onClick,
        onChange = onChange,
        onSelect = onSelect
    )

    /**
     * The Composer comes from the first argument; the flags are rebuilt from stored state rather
     * than read from the second argument, and the result is always Unit.
     */
    override fun invoke(composerArg: Any, flagsArg: Any): Any {
        val composer: Composer = composerArg as Composer
        var changed: Int
        // Only 0 selects ListaEpisodi; every other classId, in practice 1, falls to
        // RiquadroScelte, so a new variant needs its own branch.
        when (classId) {
            0 -> {
                // ListaEpisodi always gets the flags derived from the constant 1, because the
                // variant-0 constructor never stores its changed value.
                changed = Updater.updateChangedFlags(1)
                // The !! calls hold because the variant-0 constructor sets every field used here;
                // the function casts are unchecked under erasure, so a wrong lambda type fails
                // only when it is called.
                top.comunicazione.player.android.ListaEpisodi(applicazione!!, titolo!!, episodi!!, lista!!, indice, stato!!, onClick!! as Function0<Unit>, onChange!! as Function1<kotlin.Int, Unit>, onSelect!! as Function1<kotlin.Int, Unit>, composer, changed)
            }
            else -> {
                // In variant 1, indice holds the caller's changed flags, and or 1 sets bit 0
                // before the update: for example, indice 6 becomes 7, while 7 stays 7.
                changed = Updater.updateChangedFlags(indice or 1)
                // Every field unwrapped here is set by the variant-1 constructor; the others stay
                // null and are never read on this path.
                top.comunicazione.player.android.RiquadroScelte(testo!!, descrizione!!, opzioniA!!, opzioniB!!, opzioniC!!, etichetta!!, onClick!! as Function0<Unit>, onChange!! as Function1<kotlin.Boolean, Unit>, composer, changed)
            }
        }
        return Unit
    }
}
