package top.comunicazione.player.android

class FiltroNonVisti(
    val filtro: (String) -> Boolean,
    val visti: LinkedHashSet<String>,
    val name: Int,
) : (String) -> Boolean {
    // Accetta solo ciò che passa il filtro e non è già tra i visti
    override fun invoke(s: String): Boolean {
        // Both names run the same test, and visti is checked only when filtro accepts s.
        return when (name) {
            0 -> filtro(s) && !visti.contains(s)
            else -> filtro(s) && !visti.contains(s)
        }
    }
}
