package top.comunicazione.player.android

/**
 * Una voce della lista piatta dei campionati: o un'intestazione di
 * sezione (riga < 0) o una riga di squadre della griglia di quella sezione.
 */
internal data class Voce(val chiave: String, val sezione: Int, val riga: Int)
