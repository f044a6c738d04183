package top.comunicazione.player.core

/**
 * L'orologio dell'app, passato alle parti che leggono l'ora (così le prove possono fermarlo):
 * invocato dà i millisecondi di sistema; [secondi] e [adesso] in secondi.
 */
open class Orologio : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()

    fun nowMillis(): Long = invoke()
    fun millis(): Long = invoke()
    fun ora(): Long = invoke()
    val tempo: Long get() = invoke()

    val secondi: Long get() = invoke() / 1000
    fun adesso(): Long = secondi
}
