package top.comunicazione.player.core

/**
 * Pillole di visione di una serie.
 */
object PillolaSerie {
    enum class Tipo { GUARDA_ORA, RIPRENDI, GUARDA, RIVEDI }

    /**
     * @param daMs posizione di avvio in millisecondi.
     */
    data class Pillola(val tipo: Tipo, val episodio: Episodio?, val daMs: Long)
}
