/*
 * Removes one leading Italian or English article from a normalized name, so "the matrix" becomes
 * "matrix".
 */
package top.comunicazione.player.core

object Ordinamento {
    enum class Ordine { ULTIMI_INSERITI, AZ, PIU_RECENTI }

    val ARTICOLI = listOf(
        "il", "lo", "la", "i", "gli", "le", "un", "una",
        "uno", "the", "a", "an",
    )

    fun senzaArticolo(nome: String): String {
        var s = RigheHome.normalizza(nome).trim()
        val elisione =
            s.startsWith("l'") || s.startsWith("l\u2019")
        // An elided l' or l’ is removed whether or not a space follows, so "l'amore" gives
        // "amore".
        if (elisione) return s.substring(2).trim()
        val spazio = s.indexOf(' ')
        if (spazio > 0 && s.substring(0, spazio) in ARTICOLI) {
            s = s.substring(spazio + 1).trim()
        }
        return s
    }
}
