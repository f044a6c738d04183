/*
 * Groups several one-argument lambdas into one class, selected by caso. The effect branches
 * replace the activity's suTasto key handler and return a disposal object. The list branches
 * receive a LazyListIntervalContent and register items on it. Each secondary constructor fixes
 * caso and packs its arguments into the seven generic slots in its own order. The same field
 * therefore holds different things per case, and invoke must cast with the matching layout.
 * Changing one side without the other fails only at run time.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.grid.`LazyGridIntervalContent$item$1$1`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.`Modifier$_CC`
import kotlinx.coroutines.flow.`FlowKt__DistinctKt$$ExternalSyntheticLambda1`
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.GuardaloSu.Voce

/**
 * Casi 0-2: effetti che installano il gestore dei tasti dell'activity.
 * Casi 3-4: contenuto delle liste pigre.
 */
@Suppress("UNCHECKED_CAST")
class FocusUiKtLambda10 private constructor(
    val caso: Int,
    val sorgente: Any?,
    val condizione: Boolean,
    val contenuto: Any?,
    val azione: Any?,
    val gestore: Any?,
    val memoria: Any?,
) : (Any?) -> Any? {

    /**
     * Caso 3 puts voci in sorgente, risultati in contenuto and the index state in memoria.
     */
    constructor(voci: ArrayList<*>, risultati: List<*>, condizione: Boolean, indice: MutableIntState, azione: Function0<*>, gestore: Function1<*, *>) :
        this(3, voci, condizione, risultati, azione, gestore, indice)

    /**
     * Caso 4 puts the application in azione, the search state in gestore and the two-argument
     * handler in memoria.
     */
    constructor(risultati: List<*>, applicazione: Applicazione, stato: CercaStato, condizione: Boolean, elenco: List<*>, gestore: Function2<*, *, *>) :
        this(4, risultati, condizione, elenco, applicazione, stato, gestore)

    /**
     * Caso 2 uses the same layout as caso 0, except that memoria holds an int index state rather
     * than a MutableState.
     */
    constructor(activity: MainActivity?, condizione: Boolean, voci: ArrayList<*>, azione: Function0<*>, indice: MutableIntState, gestore: Function1<*, *>) :
        this(2, activity, condizione, voci, azione, gestore, indice)

    constructor(activity: MainActivity?, condizione: Boolean, voci: List<*>, azione: Function0<*>, gestore: Function1<*, *>, stato: MutableState<*>) :
        this(0, activity, condizione, voci, azione, gestore, stato)

    /**
     * The two states are stored crosswise: primoStato goes into memoria and secondoStato into
     * gestore. Branch 1 reads them back the same way, so the handler gets them in their original
     * order.
     */
    constructor(stato: ArchivioModernoStato, activity: MainActivity, applicazione: Applicazione, condizione: Boolean, primoStato: MutableState<*>, secondoStato: MutableState<*>) :
        this(1, activity, condizione, stato, applicazione, secondoStato, primoStato)

    override fun invoke(argomento: Any?): Any? = when (caso) {
        0 -> {
            val activity = sorgente as MainActivity?
            // il gestore precedente passa all'onDispose
            val precedente = activity?.suTasto
            val bloccato = condizione
            // The handler is replaced only when an activity exists and condizione is false. When
            // blocked or null, suTasto is left untouched, but TendinaDispose is still returned
            // with the flag and the handler seen before.
            if (activity != null && !bloccato) {
                val gestoreTasto = gestore as Function1<*, *>
                val statoTasto = memoria as MutableState<*>
                val voci = contenuto as List<*>
                val azioneTasto = azione as Function0<*>
                // The final 0 picks the FocusUiKtLambda34 variant. Caso 2 passes 1 and also puts
                // the index state before the handler instead of after it.
                activity.suTasto = FocusUiKtLambda34(voci, azioneTasto, gestoreTasto, statoTasto, 0)
            }
            TendinaDispose(bloccato, activity, precedente)
        }
        1 -> {
            val applicazione = azione as Applicazione
            // Both callbacks are PagineKtLambda0 over the same application, distinguished by 2 and
            // 3. They are set on the state before the key handler that receives that state is
            // built.
            val carica = PagineKtLambda0(applicazione, 2)
            val stato = contenuto as ArchivioModernoStato
            stato.carica = carica
            stato.suRiproduci = PagineKtLambda0(applicazione, 3)
            val primoStato = memoria as MutableState<*>
            val secondoStato = gestore as MutableState<*>
            val bloccato = condizione
            // Unlike cases 0 and 2, this branch installs the handler unconditionally and keeps no
            // previous handler. bloccato is passed into the handler instead.
            val suTasto = FocusUiKtLambda40(stato, bloccato, applicazione, primoStato, secondoStato)
            val activity = sorgente as MainActivity
            activity.suTasto = suTasto
            PaginaVodSuDispose(activity, 1)
        }
        2 -> {
            val activity = sorgente as MainActivity?
            // il gestore precedente passa all'onDispose
            val precedente = activity?.suTasto
            val bloccato = condizione
            if (activity != null && !bloccato) {
                val voci = contenuto as ArrayList<*>
                val indice = memoria as MutableIntState
                val gestoreTasto = gestore as Function1<*, *>
                val azioneTasto = azione as Function0<*>
                activity.suTasto = FocusUiKtLambda34(voci, azioneTasto, indice, gestoreTasto, 1)
            }
            TendinaDispose(bloccato, activity, precedente)
        }
        3 -> {
            val lista = argomento as LazyListIntervalContent
            val voci = sorgente as ArrayList<*>
            // Collects the non-null canale of every voce. piuCanali is true only when at least two
            // distinct channels appear. For example, A, A and null leave one distinct value and
            // give false, while A and B give true.
            val canali = ArrayList<String>()
            for (voce in voci as ArrayList<Voce>) {
                val canale = voce.canale
                if (canale != null) {
                    canali.add(canale)
                }
            }
            val piuCanali = canali.distinct().size > 1
            // The item count is taken from voci, while the key lambda is built over risultati.
            val quante = voci.size
            val risultati = contenuto as List<*>
            val chiavi = XxxRisultatiLambda4(1, risultati)
            val azioneVoce = azione as Function0<*>
            val gestoreVoce = gestore as Function1<*, *>
            val bloccato = condizione
            val indice = memoria as MutableIntState
            val voceContenuto = XxxFilmPaginaContent(voci, bloccato, indice, piuCanali, azioneVoce, gestoreVoce)
            // The trailing 4 is the default-argument mask of items$default, and the integer given
            // to ComposableLambdaImpl is passed as a fixed key.
            `Modifier$_CC`.`items$default`(lista, quante, chiavi, ComposableLambdaImpl(voceContenuto, true, 443093122), 4)
            Unit
        }
        else -> {
            val lista = argomento as LazyListIntervalContent
            val selettore = `FlowKt__DistinctKt$$ExternalSyntheticLambda1`(13)
            val risultati = sorgente
            val quante = (risultati as List<*>).size
            // Keys come from CercaModernoItemsIndexed applied to risultati with the selector.
            // Content types come from a separate lambda over the same list.
            val chiavi = CercaModernoItemsIndexed(selettore, risultati, 10)
            val tipi = `LazyGridIntervalContent$item$1$1`(4, risultati)
            val applicazione = azione as Applicazione
            val elenco = contenuto as List<*>
            val gestoreVoce = memoria as Function2<*, *, *>
            val stato = gestore as CercaStato
            val bloccato = condizione
            val voceContenuto = PaginaCercaRisultati(risultati, applicazione, stato, bloccato, elenco, gestoreVoce)
            lista.items(quante, chiavi, tipi, ComposableLambdaImpl(voceContenuto, true, -1091073711))
            // After the results, a single item keyed "fondo" is appended, so it always comes last,
            // even when risultati is empty.
            `Modifier$_CC`.`item$default`(lista, "fondo", ComposableSingletonsPaginaCerca.lambda_1, 2)
            Unit
        }
    }
}
