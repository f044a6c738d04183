package top.comunicazione.player.core

/** Modello profilo. [pinAmbito]: ambito del PIN ("profilo" oppure "xxx"). */
data class Profilo(
    val n: Int,
    val nome: String,
    val avatar: String,
    val tipo: String,
    val pin: String?,
    val pinAmbito: String,
) {
    val bambino get() = tipo == "bambino"
    /**
     * Every type other than "bambino" counts as adult.
     */
    val adulto get() = !bambino
    val conXxx get() = tipo == "adulto_xxx"
    /**
     * True for a PIN with any scope except "xxx".
     */
    val pinAllIngresso get() = pin != null && pinAmbito != "xxx"
}
