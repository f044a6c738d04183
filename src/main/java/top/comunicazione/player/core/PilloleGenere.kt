package top.comunicazione.player.core

/**
 * Only id and nome are required; the other fields default to null or false.
 */
object PilloleGenere {
    /** Pillola di un genere.
     *  @param intestazione true se la pillola apre una nuova sezione. @param n la rilevanza. */
    data class Pillola(
        val id: String,
        val nome: String,
        val categoria: Categoria? = null,
        val sezione: String? = null,
        val n: Int? = null,
        val intestazione: Boolean = false,
    )
}
