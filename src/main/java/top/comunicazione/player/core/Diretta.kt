package top.comunicazione.player.core

/** Il tab "Diretta" del backend: gli eventi e i canali in onda, con le loro varianti. */
object Diretta {
    data class Risposta(val adesso: String?, val voci: List<Voce>)

    data class Voce(
        val rango: Int,
        val evento: Boolean,
        val certo: Boolean,
        val nome: String,
        val prog: Prog?,
        val visioni: Int,
        val icona: String?,
        val varianti: List<Variante>,
        val canali: List<String>,
        val comp: String?,
        val giornata: Int?,
        val calcio: String?,
        val chiave: String?,
    )

    /** Un canale che trasmette la voce. */
    data class Variante(
        val id: String,
        val categorie: List<String>,
        val qualita: String?,
        val nome: String?,
        val categoriaNome: String?,
        val visioni: Int,
        val canale: String?,
    )

    /** Il programma in onda: orari come istanti UTC (vedi [Xui.secondi]). */
    data class Prog(
        val titolo: String,
        val inizio: String?,
        val fine: String?,
        val img: String?,
        val cat: String?,
        val descrizione: String?,
        val st: String?,
    )

    /** Una voce con la variante scelta fra le sue. */
    data class Scelta(val voce: Voce, val variante: Variante, val varianti: List<Variante>)
}
