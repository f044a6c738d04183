package top.comunicazione.player.android

/** Inoltra la stringa al predicato e ne restituisce il risultato. */
class StringaLambda(
    private val classId: Int,
    private val predicato: (String) -> Boolean,
) : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        // The result is exactly what predicato returns.
        return predicato(it)
    }
}
