package top.comunicazione.player.android

/** Passa il testo catturato alla callback, uguale per ogni variante. */
class PaginaLiveLambda57(
    private val classId: Int,
    private val text: String,
    private val callback: (String) -> Unit,
) : () -> Unit {
    /**
     * Every classId, including unknown ones, forwards the same captured text to callback.
     */
    override fun invoke() = when (classId) {
        0 -> callback(text)
        1 -> callback(text)
        2 -> callback(text)
        3 -> callback(text)
        else -> callback(text)
    }
}
