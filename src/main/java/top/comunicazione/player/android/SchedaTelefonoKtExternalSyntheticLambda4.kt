/*
 * Acts as a one-argument function over a stored list, with three behaviours chosen by classId.
 * Variant 0 fills a lazy list with one entry per element. Variants 1 and 2 receive an index, look
 * up that element and pass it to the stored function. Variant 1 discards the result, while variant
 * 2 returns it.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Correlati.Correlato
import top.comunicazione.player.core.LiveStatoLambda5

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda4 private constructor(
    private val classId: Int,
    private val lista: List<*>,
    private val function: Function1<*,*>
) : Function1<Any, Any> {

    /**
     * This constructor always selects variant 0, the item builder.
     */
    constructor(lista: List<*>, function: Function1<*,*>) : this(0, lista, function)

    /**
     * Here the caller supplies classId, and the function comes before the list, the reverse of the
     * stored order.
     */
    constructor(function: Function1<*,*>, lista: List<*>, classId: Int) : this(classId, lista, function)

    /**
     * In every branch, a wrong argument type throws ClassCastException.
     */
    override fun invoke(arg: Any): Any {
        when (classId) {
            0 -> {
                // Contenuto della LazyColumn: una voce per ogni elemento della lista
                val elementi = arg as LazyListScope
                // The key and content-type builders below each receive this list, and dimensione
                // fixes the item count when the items call is made.
                val chiave = LiveStatoLambda5(4)
                val dimensione = lista.size
                val chiavi = XxxLiveTelefonoItemsIndexed1(chiave, lista, 24)
                val tipi = { i: Int -> lista[i]; null }
                val voce: @Composable LazyItemScope.(Int) -> Unit = { i -> CorrelatoCard(lista[i] as Correlato) { (function as Function1<Any?, Any>).invoke(lista[i]) } }
                // One items call registers lista.size entries, so an empty list adds none; items
                // added to the list later are not picked up until this runs again.
                elementi.items(dimensione, chiavi, tipi, voce)
                return Unit
            }
            1 -> {
                // An index outside 0 until lista.size throws IndexOutOfBoundsException.
                val indice: Int = arg as Int
                (function as Function1<Any?, Any>).invoke(lista[indice])
                return Unit
            }
            else -> {
                val indice: Int = arg as Int
                // Unlike variant 1, this one passes back whatever the function returns.
                return (function as Function1<Any?, Any>).invoke(lista[indice])
            }
        }
    }
}
