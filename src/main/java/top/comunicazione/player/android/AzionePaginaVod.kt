/*
 * Packs the arguments for loading a category, or for clearing the continue-watching list, into one
 * zero-argument function object, with the branch chosen by tipo. Tipos 0 and 1 launch
 * caricaCategoria in scope with the stored Categoria and the shared Compose states, cast to their
 * concrete types. Tipo 2 closes the dialog, writes empty lists to the two continue-watching extras
 * and shows a notice. If the current sezione is "continua", tipo 2 then reloads through
 * Ordine.carica. The same fields feed different parameter positions in each branch, so each
 * constructor's arguments must match the branch it selects.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Titolo

class AzionePaginaVod : () -> Unit {
    /**
     * The first constructor takes tipo from the caller; the second always fixes it at 2.
     */
    private val tipo: Int
    private val scope: CoroutineScope
    /**
     * Passed by reference to the launched loader, so the loader and the caller share the same
     * flag.
     */
    private val booleanRef: Ref.BooleanRef

    // Categoria per i tipi 0 e 1, MutableState per il tipo 2
    private val valore: Any
    /**
     * Shared by reference with every coroutine this object launches.
     */
    private val contatore: AtomicInteger
    private val ordinati: TitoliOrdinati
    private val applicazione: Applicazione
    private val testo: String
    private val intState1: MutableIntState
    private val dialogoAperto: MutableState<Any?>
    private val intState2: MutableIntState
    private val sezione: MutableState<Any?>
    private val intState3: MutableIntState
    /**
     * Chooses which field name Applicazione.campoContinua returns, and is forwarded to the
     * loaders.
     */
    private val variante: Boolean
    /**
     * The casts in invoke give these states their types. In tipos 0 and 1, state1–3 hold title
     * lists, state4–5 predicates, state6 a Boolean and state7 a category list. In tipo 2 the roles
     * shift by one: state1 is a nullable String, state7 a Boolean, and the category list comes
     * from valore.
     */
    private val state1: MutableState<Any?>
    private val state2: MutableState<Any?>
    private val state3: MutableState<Any?>
    private val state4: MutableState<Any?>
    private val state5: MutableState<Any?>
    private val state6: MutableState<Any?>
    private val state7: MutableState<Any?>

    /**
     * Used for tipos 0 and 1, where the caller passes tipo and valore holds the Categoria to load.
     */
    constructor(
        scope: CoroutineScope,
        booleanRef: Ref.BooleanRef,
        categoria: Categoria,
        contatore: AtomicInteger,
        ordinati: TitoliOrdinati,
        applicazione: Applicazione,
        testo: String,
        intState1: MutableIntState,
        dialogoAperto: MutableState<Any?>,
        intState2: MutableIntState,
        sezione: MutableState<Any?>,
        intState3: MutableIntState,
        variante: Boolean,
        state1: MutableState<Any?>,
        state2: MutableState<Any?>,
        state3: MutableState<Any?>,
        state4: MutableState<Any?>,
        state5: MutableState<Any?>,
        state6: MutableState<Any?>,
        state7: MutableState<Any?>,
        tipo: Int,
    ) {
        this.tipo = tipo
        this.scope = scope
        this.booleanRef = booleanRef
        this.valore = categoria
        this.contatore = contatore
        this.ordinati = ordinati
        this.applicazione = applicazione
        this.testo = testo
        this.intState1 = intState1
        this.dialogoAperto = dialogoAperto
        this.intState2 = intState2
        this.sezione = sezione
        this.intState3 = intState3
        this.variante = variante
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.state5 = state5
        this.state6 = state6
        this.state7 = state7
    }

    /**
     * Always tipo 2; valore holds stato, which becomes the category-list state when the list is
     * reloaded.
     */
    constructor(
        applicazione: Applicazione,
        variante: Boolean,
        scope: CoroutineScope,
        dialogoAperto: MutableState<Any?>,
        sezione: MutableState<Any?>,
        contatore: AtomicInteger,
        ordinati: TitoliOrdinati,
        booleanRef: Ref.BooleanRef,
        testo: String,
        intState1: MutableIntState,
        intState2: MutableIntState,
        state1: MutableState<Any?>,
        intState3: MutableIntState,
        state2: MutableState<Any?>,
        state3: MutableState<Any?>,
        state4: MutableState<Any?>,
        state5: MutableState<Any?>,
        state6: MutableState<Any?>,
        state7: MutableState<Any?>,
        stato: MutableState<Any?>,
    ) {
        this.tipo = 2
        this.applicazione = applicazione
        this.variante = variante
        this.scope = scope
        this.dialogoAperto = dialogoAperto
        this.sezione = sezione
        this.contatore = contatore
        this.ordinati = ordinati
        this.booleanRef = booleanRef
        this.testo = testo
        this.intState1 = intState1
        this.intState2 = intState2
        this.state1 = state1
        this.intState3 = intState3
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.state5 = state5
        this.state6 = state6
        this.state7 = state7
        this.valore = stato
    }

    /**
     * The generic casts below are unchecked because of erasure, so a state of the wrong type fails
     * only where its value is later used, not at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (tipo) {
            0 -> {
                val c = valore as Categoria
                // launch returns at once, and loading continues in scope after invoke has
                // returned.
                scope.launch { caricaCategoria(booleanRef, c, contatore, ordinati, applicazione, testo, scope, intState1, dialogoAperto as MutableState<String>, intState2, sezione as MutableState<String?>, intState3, variante, state1 as MutableState<List<Titolo>>, state2 as MutableState<List<Titolo>>, state3 as MutableState<List<Titolo>>, state4 as MutableState<(String?) -> Boolean>, state5 as MutableState<(String?) -> Boolean>, state6 as MutableState<Boolean>, state7 as MutableState<List<Categoria>>) }
            }
            // Tipo 1 makes exactly the same call as tipo 0.
            1 -> {
                val c2 = valore as Categoria
                scope.launch { caricaCategoria(booleanRef, c2, contatore, ordinati, applicazione, testo, scope, intState1, dialogoAperto as MutableState<String>, intState2, sezione as MutableState<String?>, intState3, variante, state1 as MutableState<List<Titolo>>, state2 as MutableState<List<Titolo>>, state3 as MutableState<List<Titolo>>, state4 as MutableState<(String?) -> Boolean>, state5 as MutableState<(String?) -> Boolean>, state6 as MutableState<Boolean>, state7 as MutableState<List<Categoria>>) }
            }
            else -> {
                dialogoAperto.value = false
                val campoContinua = Applicazione.campoContinua(variante)
                // Both the base field and the same name with "Titoli" appended are emptied. For a
                // base name "x", that means "x" and "xTitoli".
                applicazione.scriviExtra(emptyList<Any>(), campoContinua)
                applicazione.scriviExtra(emptyList<Any>(), Applicazione.campoContinua(variante) + "Titoli")
                suAvviso("Continua a guardare svuotato")
                // The list reloads only when the visible section is "continua"; other sections are
                // left as they are.
                if ((sezione.value as String?) == "continua") {
                    val m = valore as MutableState<Any?>
                    // sezione is cast to the non-null form because its value was just seen to be
                    // "continua".
                    scope.launch { Ordine.carica(contatore, ordinati, "top10", "recenti", "stagioni", booleanRef, "preferiti", "continua", applicazione, testo, "tutti", scope, intState1, sezione as MutableState<String>, intState2, state1 as MutableState<String?>, intState3, variante, state2 as MutableState<List<Titolo>>, state3 as MutableState<List<Titolo>>, state4 as MutableState<List<Titolo>>, state5 as MutableState<(String?) -> Boolean>, state6 as MutableState<(String?) -> Boolean>, state7 as MutableState<Boolean>, m as MutableState<List<Categoria>>, "continua") }
                }
            }
        }
    }
}
