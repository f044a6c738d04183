package top.comunicazione.player.core

/**
 * Info allows null exp and stato, so either may be absent.
 */
object Scadenza {
    /** Scadenza (exp) e relativo stato. */
    data class Info(val exp: Long?, val stato: String?)
}
