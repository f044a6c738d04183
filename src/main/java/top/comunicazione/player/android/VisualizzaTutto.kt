package top.comunicazione.player.android

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato

/**
 * Le richieste della pagina «Vedi tutto».
 */
class VisualizzaTutto {

    /**
     * Una richiesta di «vedi tutto»: il titolo della pagina, la sezione del
     * menù che è aperta sotto, il genere, i titoli locali già caricati, la
     * categoria da cui si è partiti, la sezione e l'id del server, le
     * categorie, la scheda, il filtro sulle voci ammesse, le pilloline XUI,
     * un filtro alternativo e i titoli di ripiego; [etichette] dà il nome del genere di un codice.
     */
    class Richiesta(
        val titolo: String,
        val sezione: String,
        val genere: String?,
        val locali: List<Titolo>? = null,
        val categoria: Categoria? = null,
        val serverSez: String? = null,
        val serverId: String? = null,
        val cat: List<String> = emptyList(),
        val scheda: HomeStato.Scheda,
        val ammesso: (String) -> Boolean = { true },
        val pilloleXui: List<Pair<String, Categoria>>? = null,
        val ammessoPer: ((String) -> ((String) -> Boolean)?)? = null,
        val ripiego: List<Titolo>? = null,
        val etichette: ((String) -> String?)? = null,
    )

    /** Da dove arrivano i titoli di una schermata «vedi tutto»: il server,
     *  la categoria, la sezione e il nome. */
    data class Sorgente(val serverId: String?, val categoria: Categoria?, val sezione: String, val nome: String?)
}

/** La richiesta della pagina «Vedi tutto» da aprire; lo stato e la sorgente restano per il ritorno dalla scheda. */
internal var richiesta: VisualizzaTutto.Richiesta? = null
internal var stato: VisualizzaTuttoStato? = null
internal var sorgente: VisualizzaTutto.Sorgente? = null

/** Apre «Vedi tutto» con la richiesta [r], da capo. */
fun apri(app: Applicazione, r: VisualizzaTutto.Richiesta) {
    richiesta = r
    stato = null
    sorgente = null
    app.azione("tutto", "apri ${r.titolo}")
    app.navigazione.vai(Pagina.VISUALIZZA_TUTTO, false)
}

/**
 * La richiesta per vedere tutta la riga [riga] della home: i titoli locali della riga (o la riga
 * intera [intera] di ripiego), oppure la pagina del server per un genere, con le pillole [categorie].
 */
fun daRiga(
    riga: RigheHome.Riga,
    titoli: List<Titolo>,
    scheda: HomeStato.Scheda,
    funzione: ((String) -> Boolean)?,
    voci: List<String>,
    categorie: List<Pair<String, Categoria>>,
    perSezione: (String) -> ((String) -> Boolean)?,
    filtro: String?,
    intera: List<Titolo>?,
): VisualizzaTutto.Richiesta {
    val genere = riga.genere
    return VisualizzaTutto.Richiesta(
        titolo = riga.titolo,
        sezione = riga.sezione ?: if (scheda == HomeStato.Scheda.SERIE) "series" else "movies",
        genere = genere?.nome ?: filtro,
        locali = titoli.takeIf { genere == null && intera == null },
        categoria = riga.categoria,
        serverSez = genere?.let { riga.sezione },
        serverId = genere?.id,
        cat = voci,
        scheda = scheda,
        ammesso = funzione ?: { true },
        pilloleXui = categorie,
        ammessoPer = perSezione,
        ripiego = intera,
    )
}
