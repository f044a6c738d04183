package top.comunicazione.player.core

/**
 * Holds the list focus and return-address types; a default Fuoco puts focus on the first title,
 * outside the category chips.
 */
object RitornoLista {
    /**
     * Posizione del fuoco nella lista:
     *   - zonaCategorie   : il fuoco era sulla fila delle chip categorie
     *   - indiceTitolo    : riga evidenziata in lista
     *   - indiceCategoria : chip categoria evidenziata
     */
    data class Fuoco(
        val zonaCategorie: Boolean = false,
        val indiceTitolo: Int = 0,
        val indiceCategoria: Int = 0
    )

    /**
     * Indirizzo di ritorno: sezione, categoria (anche nulla) e titolo.
     */
    data class Ritorno(
        val sezione: String,
        val categoria: String?,
        val titoloId: String,
        val pillola: Boolean = false,
        val anteprima: Boolean = false
    )
}
