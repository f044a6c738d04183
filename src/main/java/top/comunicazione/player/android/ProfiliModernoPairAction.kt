package top.comunicazione.player.android

// Esegue l'azione contenuta nel secondo elemento della coppia.
class ProfiliModernoPairAction(
    private val pair: Pair<*, *>,
    private val classId: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            // Both branches cast the second element to a function; a non-function value throws
            // ClassCastException.
            0 -> (pair.second as () -> Unit).invoke()
            else -> (pair.second as () -> Unit).invoke()
        }
    }
}
