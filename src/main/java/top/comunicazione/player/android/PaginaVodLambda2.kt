/*
 * Variants 0 to 5 all return the size of vodFocusGate; variant 6 and any other value run the
 * function held as the second half of the list's first Pair, doing nothing when the list is empty
 * or that half is null.
 */
package top.comunicazione.player.android

/** Corpo condiviso da più lambda: [variante] sceglie quale eseguire. */
class PaginaVodLambda2(@JvmField val variante: Int, @JvmField val vodFocusGate: ArrayList<*>) : () -> Any? {
	override fun invoke(): Any? {
		return when (variante) {
			0 -> vodFocusGate.size
			1 -> vodFocusGate.size
			2 -> vodFocusGate.size
			3 -> vodFocusGate.size
			4 -> vodFocusGate.size
			5 -> vodFocusGate.size
			6 -> {
				val prima = vodFocusGate.getOrNull(0) as Pair<*, *>?
				if (prima != null) {
					(prima.second as Function0<*>?)?.invoke()
				}
				Unit
			}
			else -> {
				val prima = vodFocusGate.getOrNull(0) as Pair<*, *>?
				if (prima != null) {
					(prima.second as Function0<*>?)?.invoke()
				}
				Unit
			}
		}
	}
}
