package top.comunicazione.player.core

/**
 * Holds only the nested Lettura; scadenza and stato may be null.
 */
class Connessioni {
    /** Una lettura dello stato connessioni: massimo, attive, scadenza e stato. */
    data class Lettura(val max: Int, val attive: Int, val scadenza: Long?, val stato: String?)
}
