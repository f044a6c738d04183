package top.comunicazione.player.android

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato

/**
 * Le richieste della pagina «Vedi tutto».
 */
class VisualizzaTutto {

    /**
     * Una richiesta di «vedi tutto»: il titolo della pagina, la sezione del
     * menù che è aperta sotto, il genere, i titoli locali già caricati, la
     * categoria da cui si è partiti, la sezione e l'id del server, le
     * categorie, la scheda, il filtro sulle voci ammesse, le pilloline XUI,
     * un filtro alternativo e i titoli di ripiego.
     */
    class Richiesta(
        val titolo: String,
        val sezione: String,
        val genere: String?,
        val locali: List<EntryHome>? = null,
        val categoria: Categoria? = null,
        val serverSez: String? = null,
        val serverId: String? = null,
        val cat: List<Categoria> = emptyList(),
        val scheda: HomeStato.Scheda,
        val ammesso: (EntryXui) -> Boolean = { voceXui(it.voce) },
        val pilloleXui: List<PilloleXui>? = null,
        val ammessoPer: ((EntryXui) -> Boolean)? = null,
        val ripiego: List<EntryHome>? = null,
    )

    /** Da dove arrivano i titoli di una schermata «vedi tutto»: il server,
     *  la categoria, la sezione e il nome. */
    data class Sorgente(val serverId: String?, val categoria: Categoria?, val sezione: String, val nome: String?)
}
