/*
 * Turns a key function that takes an index and an item into one that takes only an index. invoke
 * reads items at that position and returns key(index, item). Both kinds behave the same, and an
 * index outside items fails in the list lookup.
 */
package top.comunicazione.player.android

import kotlin.jvm.internal.Lambda

class XxxLiveTelefonoItemsIndexed1(
    private val key: Function2<Any, Any?, Any>,
    private val items: List<*>,
    private val kind: Int,
) : Lambda<Any>(1), Function1<Any, Any> {
    override fun invoke(p1: Any): Any =
        if (kind == 0) {
            val index = (p1 as Number).toInt()
            val boxedIndex = index
            val item = items[index]
            key.invoke(boxedIndex, item)
        } else {
            val index = (p1 as Number).toInt()
            val boxedIndex = index
            val item = items[index]
            key.invoke(boxedIndex, item)
        }
}
