/*
 * Predicate that admits an id only when the wrapped function accepts it and the set does not
 * contain it; both classId branches compute the same result.
 */
package top.comunicazione.player.android

internal class FiltroCategorieLambda(
    private val function: (String) -> Boolean,
    private val set: Set<String>,
    private val classId: Int,
) : (String) -> Boolean {
    override fun invoke(id: String): Boolean =
        when (classId) {
            0 -> {
                function(id) && id !in set
            }
            else -> {
                function(id) && id !in set
            }
        }
}
