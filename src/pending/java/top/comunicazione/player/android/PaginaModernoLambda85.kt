/*
 * Adapts a two-argument composable invocation to ContenutoHome. It casts the first argument to the
 * Composer, computes the changed flags, and passes every captured value through in a fixed
 * positional order. Fields are stored with star-projected types and cast back on each call. The
 * generic casts are unchecked, so mismatched element types surface only inside ContenutoHome when
 * an element is read.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState

import kotlin.Pair

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/**
 * Each stored field maps, in the same order, onto one ContenutoHome argument; the composer and the
 * changed flags follow them.
 */
internal class PaginaModernoLambda85(
    private val applicazione: Applicazione,
    private val stato: HomeStato,
    private val mostraTesta: Boolean,
    private val righe: ArrayList<*>,
    private val mappa: Map<*, *>,
    private val immagini: Map<*, *>,
    private val onScelta: Function1<*, *>,
    private val caricato: Boolean,
    private val onRiga: Function1<*, *>,
    private val onTitolo: Function2<*, *, *>,
    private val onFondaleA: Function1<*, *>,
    private val onFondaleB: Function1<*, *>,
    private val fondale: Fondale,
    private val onTastiA: Function1<*, *>,
    private val onTastiB: Function2<*, *, *>,
    private val onTastiC: Function2<*, *, *>,
    private val tastiFondale: TastiFondale,
    private val onTasti: Function1<*, *>,
    private val onTastiD: Function2<*, *, *>,
    private val popolari: List<*>,
    private val mappa2: Map<*, *>,
    private val mappa3: Map<*, *>,
    private val onTitoloAlt: Function2<*, *, *>,
    private val indice: Int,
    private val coppia: Pair<*, *>,
    private val insiemi: Set<*>,
    private val insiemi2: Set<*>,
    private val sezioni: List<*>,
    private val onSezione: Function1<*, *>,
    private val numero: Int?,
    private val onNumero: Function1<*, *>,
    private val animazione: SchedaSopraAnimazione,
    private val rigo: ImmaginiRigo,
    private val titolo: Titolo,
    sezioni2: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * p0 must be a Composer; any other value makes the cast throw ClassCastException.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        val composer = p0 as Composer
        // The flags come from a fixed constant rather than from the arguments, so every call
        // passes the same changed value to ContenutoHome.
        val changed = updateChangedFlags(14355457)
        // Arguments are positional, so adding, removing or reordering a field means changing this
        // call to match ContenutoHome's parameter list, with composer and changed kept last.
        ContenutoHome(
            applicazione,
            stato,
            mostraTesta,
            righe as List<RigheHome.Riga>,
            mappa as Map<String, Boolean>,
            immagini as Map<String, List<String>?>,
            onScelta as Function1<Sezione, Titolo?>,
            caricato,
            onRiga as Function1<RigheHome.Riga, Unit>,
            onTitolo as Function2<RigheHome.Riga, Titolo, Unit>,
            onFondaleA as Function1<Pair<String?, Titolo>, Unit>,
            onFondaleB as Function1<FocusState, Unit>,
            fondale,
            onTastiA as Function1<FocusRequester, Unit>,
            onTastiB as Function2<FocusDirection, () -> Unit, Boolean>,
            onTastiC as Function2<FocusDirection, () -> Unit, Boolean>,
            tastiFondale,
            onTasti as Function1<Titolo?, Unit>,
            onTastiD as Function2<Titolo?, Pair<ImmaginiProvider?, TmdbProvider?>, Unit>,
            popolari as List<Titolo>,
            mappa2 as Map<String, List<Titolo>>,
            mappa3 as Map<String, List<Titolo>>,
            onTitoloAlt as Function2<Titolo, Fondale, Unit>,
            indice,
            coppia as Pair<ImmaginiProvider?, TmdbProvider?>,
            insiemi as Set<Profilo?>,
            insiemi2 as Set<Profilo?>,
            sezioni as List<Any?>,
            onSezione as Function1<Any?, Unit>,
            numero,
            onNumero as Function1<Any?, Unit>,
            animazione,
            rigo,
            titolo,
            composer,
            changed,
        )
        return kotlin.Unit
    }
}
