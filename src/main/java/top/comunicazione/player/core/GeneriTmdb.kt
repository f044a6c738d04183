/*
 * Plain value holders for TMDB genre data with no logic of their own: Righe groups Genere rows
 * with Voce lists and categories, and Pagina carries one page of Voce entries.
 */
package top.comunicazione.player.core

/**
 * Modelli dei generi TMDB: generi, voci, pagine di un genere e righe.
 */
object GeneriTmdb {

    /**
     * Genere objects fill both Righe.righe and Righe.speciali.
     */
    data class Genere(
        val id: String,
        val nome: String,
        val tipo: String,
        val n: Int,
        val pop: Long
    )

    /**
     * copy() is shallow, so a copied Pagina shares the same voci and ordini lists.
     */
    data class Pagina(
        val v: String,
        val id: String,
        val nome: String?,
        val ordine: String?,
        val pagina: Int,
        val pagine: Int,
        val n: Int,
        val voci: ArrayList<Voce>,
        val ordini: ArrayList<String>?,
        val conN: Boolean
    )

    /**
     * carosello and evidenza are never null, while categorie, preferite and ordinePreferite may
     * be.
     */
    data class Righe(
        val v: String,
        val filtro: String,
        val ordine: String,
        val righe: ArrayList<Genere>,
        val speciali: ArrayList<Genere>,
        val righeId: String?,
        val carosello: ArrayList<Voce>,
        val categorie: ArrayList<GruppiCategorie.Categoria>?,
        val preferite: ArrayList<String>?,
        val ordinePreferite: String?,
        val evidenza: ArrayList<Voce>
    )

    /**
     * Generated equality compares every field, including the g and varianti lists, so two entries
     * with the same chiave can still differ.
     */
    data class Voce(
        val chiave: String,
        val nome: String,
        val anno: Int?,
        val tmdb: Long?,
        val g: ArrayList<String>,
        val pop: Long?,
        val voto10: Int?,
        val aggiunto: Long?,
        val icona: String?,
        val poster: String?,
        val bd: String?,
        val varianti: ArrayList<Variante>,
        val sez: String?,
        val cinema: Boolean,
        val voti: Int?
    )
}
