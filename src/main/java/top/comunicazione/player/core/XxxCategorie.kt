package top.comunicazione.player.core

/**
 * Voce is a data class, so equality compares all six fields, including the nullable images.
 */
object XxxCategorie {

    /** Una voce di categoria di una sezione. */
    data class Voce(
        val sez: String,
        val cat: String,
        val nome: String,
        val chiave: String,
        val img: String?,
        val verticale: String?); 
}
