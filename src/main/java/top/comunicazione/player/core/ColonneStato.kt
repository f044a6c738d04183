/*
 * A read-only view of two browsing columns: categories with their index, active id and focus, and
 * channels with their index, highlighted entry and an optional label each.
 */
package top.comunicazione.player.core

interface ColonneStato {
    val indiceCategoria: Int
    val categorie: List<Categoria>
    val fuocoSuCategorie: Boolean
    val categoriaAttiva: String?
    val fuocoSuLista: Boolean
    val lista: List<Canale>
    val indiceLista: Int
    val evidenziato: Canale?
    fun etichetta(c: Canale): String?
}
