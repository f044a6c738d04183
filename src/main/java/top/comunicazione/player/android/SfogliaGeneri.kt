package top.comunicazione.player.android

import androidx.compose.ui.graphics.Color
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Generi
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.RigheHome

/**
 * Costanti e helper di "Sfoglia per generi".
 */
object SfogliaGeneri {
    /** Colore di fondo per il tutto. */
    val fondoTutti = Color(0xFF1E3A4A)

    /**
     * Apre la pagina di un genere: un genere TMDB passa da
     * [Applicazione.apriGenereTmdb]; gli altri aprono "Visualizza tutto"
     * con l'elenco [generi] senza la voce "tutti".
     */
    fun apriPagina(
        app: Applicazione,
        sezione: String,
        cat: Categoria,
        tmdb: Boolean,
        scheda: HomeStato.Scheda,
        ammesso: (String) -> Boolean,
        generi: List<Pair<String, Categoria>>?,
        alTermine: (() -> Unit)?,
    ) {
        val nome = cat.nome
        val id = cat.id
        if (tmdb) {
            app.azione("home", "genere tmdb $sezione:$id")
            // apriGenereTmdb is nullable, so when it is unset nothing opens, though the action is
            // still logged. The return keeps the generic page from opening too.
            app.apriGenereTmdb?.invoke(sezione, id, nome)
            return
        }
        app.azione("home", "genere $sezione:$id")
        val titolo = Generi.nomePulito(nome)
        // The request is set before navigating. A null genre list stays null; otherwise the
        // "tutti" entry is dropped.
        richiesta = VisualizzaTutto.Richiesta(
            titolo,
            sezione,
            Generi.nomePulito(nome),
            categoria = cat,
            scheda = scheda,
            ammesso = ammesso,
            pilloleXui = generi?.filter { it.second.id != "tutti" },
        )
        // Cleared along with the new request, so nothing from an earlier request stays alongside
        // it.
        stato = null
        sorgente = null
        app.azione("tutto", "apri $titolo")
        app.navigazione.vai(Pagina.VISUALIZZA_TUTTO, false)
    }

    /** Il genere in posizione [i] della riga, o null. */
    fun cerchio(r: RigheHome.Riga, i: Int): Pair<String, Categoria>? = r.generi.getOrNull(i)

    /** Lato del cerchio: 180 nelle modalità larghe, 228 altrimenti. */
    fun lato(largaFissa: Boolean): Int =
        if (largaFissa) 180 else 228
}
